/*
 * Keeps a process-wide list of registered observers and runs them by their initType. NOW_INIT
 * observers run when they register. ONCE_INIT observers run when they register only while
 * start_type resolves to "". MORE_INIT observers run again on every init call, which first loads
 * the named classes through DHHookUtils.
 */
package com.dh.framework.manager;

import android.content.Context;
import android.util.Log;

import com.dh.framework.utils.DHHookUtils;

import java.util.ArrayList;
import java.util.List;

public final class InitManager {

    public static final int NOW_INIT = 1001;
    public static final int ONCE_INIT = 1002;
    public static final int DELAY_INIT = 1003;
    public static final int SYNC_INIT = 1004;
    public static final int ASYNC_INIT = 1005;

    public static final int MORE_INIT = 1006;

    /**
     * The context from the latest init call. It is null until init runs, so observers that
     * register earlier receive null.
     */
    private static Context mContext = null;
    private static List<CacheManager.Observer> observers = new ArrayList<>();

    public static void registerObserver(CacheManager.Observer observer){
        try {
            // An exception from the observer's init is caught and logged, and that observer is
            // then not added to the list.
            if (observer.initType() == NOW_INIT){
                observer.init(mContext);
            }else if (observer.initType() == ONCE_INIT){
                String start = CacheManager.getString("start_type");
                if ("".equals(start)){
                    observer.init(mContext);
                }
            }
            // A duplicate, judged by equals, is ignored, so registering again does not make a
            // MORE_INIT observer run twice per init.
            if (!observers.contains(observer)){
                observers.add(observer);
            }
        }catch (Exception e){
            Log.e("dhunion",e.toString());
        }


    }


    public static void init(Context context, List<String> classNames){
        mContext = context;
        DHHookUtils.loadClass(classNames);
        //多次调用
        loopInit(context);
    }

    private static void loopInit(Context context){
        if (observers.size() != 0){
            for (CacheManager.Observer ob : observers){
                // Only MORE_INIT observers run again here. The DELAY, SYNC and ASYNC types get no
                // handling in this class.
                if (ob.initType() == MORE_INIT){
                    ob.init(context);
                }
            }
        }

    }
}
