/*
 * Shows the channels passed to newInstance as rows and marks those already in the linked list
 * given by setLinkedAccount. A click on an unlinked row hides the dialog and starts
 * DHPlatform2dhunion.link for that channel. When the link answers, the dialog shows a success
 * toast on resultCode 0, dismisses itself and reports the result, with the channel, under the
 * request code it held when the link began. setLinkedAccount must be called before the view is
 * built for the hint to list the linked channels; the row marks and the click check read the list
 * at the time they run.
 */
package com.dh.platform.channel.dhunion.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dhunion.DHPlatform2dhunion;
import com.dh.platform.channel.dhunion.entity.LinkedInfo;
import com.dh.platform.channel.dhunion.utils.UploadLogUtils;
import com.dh.platform.widget.DHPlatformBaseDialog;

/**
 * The link chooser of dh_ui_type 0: one row per channel. A channel not yet linked signs in to it
 * and links it to the current account (request 23); a linked one only shows dh_err_linked.
 */
public class DHLinkDialog extends DHPlatformBaseDialog {
    private String[] mChannels;
    /**
     * This stays null until setLinkedAccount is called, and null counts as no linked channels.
     */
    private LinkedInfo[] infos;

    public static DHLinkDialog newInstance(String[] channels) {
        Bundle args = new Bundle();
        args.putStringArray("channels", channels);
        DHLinkDialog dialog = new DHLinkDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mChannels = getArguments().getStringArray("channels");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, "dh_link_dialog");
        showHideHead(View.GONE, View.VISIBLE, View.VISIBLE);
        TextView hint = (TextView) DHUIHelper.findViewById(view, "dh_link_hint", mCtx);
        // Example: two linked channels give their two dh_signin_ names joined by spaces, which are
        // trimmed and put into dh_link_linked; with none linked, dh_link_way is shown instead.
        String linked = "";
        if (infos != null) {
            for (LinkedInfo info : infos) {
                linked += DHResourceUtils.getString("dh_signin_" + info.channel, mCtx) + " ";
            }
        }
        hint.setText(linked.isEmpty() ? DHResourceUtils.getString("dh_link_way", mCtx)
                : String.format(DHResourceUtils.getString("dh_link_linked", mCtx), linked.trim()));
        // The adapter is created with resource 0 and no items, because getView inflates its own
        // rows and the channels are added below; a null channel list leaves it empty.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mCtx, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView : LayoutInflater.from(mCtx).inflate(
                        DHResourceUtils.getLayout("dh_signin_cross_item", mCtx), parent, false);
                String channel = getItem(position);
                row.setBackgroundResource(DHResourceUtils.getDrawable("dh_link_" + channel + "_bg", mCtx));
                // Linked rows are dimmed to 40% opacity but stay clickable; doLink turns them away
                // with a toast.
                row.setAlpha(hasLinked(channel) ? 0.4f : 1f);
                ((TextView) DHUIHelper.findViewById(row, "dh_signin_channel", mCtx))
                        .setText(DHResourceUtils.getString("dh_link_" + channel, mCtx));
                return row;
            }
        };
        if (mChannels != null) {
            adapter.addAll(mChannels);
        }
        ListView list = (ListView) DHUIHelper.findViewById(view, "dh_link_list", mCtx);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                doLink(adapter.getItem(position));
            }
        });
        return view;
    }

    private void doLink(final String channel) {
        Activity host = getShowActivity();
        if (host == null) {
            DHUIHelper.ShowToast(mCtx, DHResourceUtils.getString("dh_err_link", mCtx));
        } else if (hasLinked(channel)) {
            DHUIHelper.ShowToast(host, DHResourceUtils.getString("dh_err_linked", host));
        } else {
            Log.d("doLink:" + channel);
            UploadLogUtils.uploadBindStart(channel);
            // The request code is saved before the dialog is hidden. The dialog is only hidden,
            // not dismissed, while the link runs, and dismissal waits for the link's answer.
            final int request = mRequestCode;
            hideDialog();
            DHPlatform2dhunion.getInstance().link(host, channel, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    if (requestCode == DHSDKConst.REQ_LINK) {
                        Activity activity = getShowActivity();
                        // The toast needs a showing activity, so a success with no activity still
                        // reports its result but shows no toast.
                        if (resultCode == 0 && activity != null) {
                            DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_link_success", activity));
                        }
                        dismissDialog();
                        callbackSDKResult(request, resultCode, resultData, channel);
                    }
                }
            });
        }
    }

    private boolean hasLinked(String channel) {
        if (infos != null) {
            for (LinkedInfo info : infos) {
                // A linked entry with a null channel never matches, since equals is called on the
                // row's channel.
                if (channel.equals(info.channel)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setLinkedAccount(LinkedInfo[] infos) {
        this.infos = infos;
    }
}
