// Stand-in for Play Asset Delivery's manager (see AssetPackManagerFactory).
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Unlike Play Asset Delivery, fetch copies each pack synchronously on the calling thread and
 * returns nothing rather than a Task. It reports DOWNLOADING and TRANSFERRING only after sizing
 * the pack and before copying it. showCellularDataConfirmation succeeds at once with RESULT_OK
 * rather than asking the user.
 */
public class AssetPackManager {
    private final File installed;
    private final List<AssetPackStateUpdateListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    AssetPackManager(File installed) {
        this.installed = installed;
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public AssetPackLocation getPackLocation(String name) {
        File assets = new File(installed, name + "/assets");
        return assets.isDirectory() ? new AssetPackLocation(assets.getPath()) : null;
    }

    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        return Tasks.forResult(Activity.RESULT_OK);
    }

    public void fetch(List<String> names) {
        for (String name : names) {
            Path from = new File(AssetPackManagerFactory.source, name).toPath();
            long size = 0;
            try (Stream<Path> files = Files.walk(from)) {
                size = files.mapToLong(p -> p.toFile().length()).sum();
            } catch (IOException e) {
                tell(new AssetPackState(name, AssetPackStatus.FAILED, 0, 0, -2));
                continue;
            }
            tell(new AssetPackState(name, AssetPackStatus.DOWNLOADING, size, size, 0));
            tell(new AssetPackState(name, AssetPackStatus.TRANSFERRING, size, size, 0));
            Path to = new File(installed, name + "/assets").toPath();
            try (Stream<Path> files = Files.walk(from)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path target = to.resolve(from.relativize(p).toString());
                    if (p.toFile().isDirectory()) Files.createDirectories(target);
                    else Files.copy(p, target);
                }
                tell(new AssetPackState(name, AssetPackStatus.COMPLETED, size, size, 0));
            } catch (IOException e) {
                tell(new AssetPackState(name, AssetPackStatus.FAILED, size, size, -100));
            }
        }
    }

    private void tell(final AssetPackState state) {
        main.post(() -> {
            for (AssetPackStateUpdateListener l : listeners) l.onStateUpdate(state);
        });
    }
}
