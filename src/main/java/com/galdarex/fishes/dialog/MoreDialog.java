/*
 * Shows a bottom-sheet option menu whose items depend on a type string: "older", "work" or
 * "works". onCreate binds the views through ButterKnife, builds the label arrays from resources
 * and calls refreshOptions, which gives the OptionAdapter one icon array and one matching label
 * array. A tap goes to OnItemClick, which maps the grid position back to an option keyword and
 * passes it, with the caller's stored position, to the OptionSelectListener before dismissing.
 * Icons, labels and the switch cases are matched by index, so all three must keep the same order.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.adapter.OptionAdapter;

public class MoreDialog extends Dialog {


    /**
     * These are built in onCreate because they need string resources. Each one lines up index for
     * index with the icon array that has the same prefix.
     */
    String[] olderLabels, renameLabels, workLabels, worksLabels;
    int[] olderIcons = {R.mipmap.icon_note, R.mipmap.icon_share_mp3, R.mipmap.icon_share_edit, R.mipmap.icon_delete};
    int[] renameIcons = {R.mipmap.icon_note, R.mipmap.icon_share_edit, R.mipmap.icon_delete};
    int[] workIcons = {R.mipmap.icon_join_works, R.mipmap.icon_share_work, R.mipmap.icon_note, R.mipmap.icon_share_edit, R.mipmap.icon_delete};
    int[] worksIcons = {R.mipmap.icon_note, R.mipmap.icon_join_works, R.mipmap.icon_delete};
    Context context;
    /**
     * Holds the latest RemoteConfig isShowShare value. Both refreshOptions and OnItemClick read it
     * again from RemoteConfig rather than reusing the stored value.
     */
    boolean loggedIn;
    OptionAdapter adapter;
    String type;
    /**
     * The caller's own item index, handed back unchanged with each chosen option. It is unrelated
     * to the grid position that OnItemClick receives.
     */
    int position;
    /**
     * Set in onCreate. setType checks it so that it refreshes the adapter only after the adapter
     * exists.
     */
    boolean created = false;
    OptionSelectListener listener;

    public MoreDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    /**
     * Picks the icon and label arrays for the current type, and a type that matches none of the
     * three leaves the adapter's arrays as they were. type must not be null, since it is compared
     * with equals.
     */
    private void refreshOptions() {
        if (type.equals("older")) {
            loggedIn = RemoteConfig.getInstance().isShowShare();
            // With the flag on, "older" shows four items including share. With the flag off it
            // shows three items and no share entry.
            if (loggedIn) {
                adapter.setIcons(olderIcons);
                adapter.setLabels(olderLabels);
            } else {
                adapter.setIcons(renameIcons);
                adapter.setLabels(renameLabels);
            }
        } else if (type.equals("work")) {
            adapter.setIcons(workIcons);
            adapter.setLabels(workLabels);
        } else if (type.equals("works")) {
            adapter.setIcons(worksIcons);
            adapter.setLabels(worksLabels);
        }
        adapter.notifyDataSetChanged();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @OnItemClick(R.id.m_option_gv)
    public void OnItemClick(int position) {

        // Each case returns the keyword for the item that refreshOptions placed at that index. For
        // example, for "older" with the flag off, position 1 is the second entry of renameLabels
        // and yields "edit".
        if (type.equals("older")) {
            loggedIn = RemoteConfig.getInstance().isShowShare();
            if (loggedIn) {
                switch (position) {
                    case 0:
                        listener.onOptionSelected("revise", this.position);
                        break;
                    case 1:
                        listener.onOptionSelected("share", this.position);
                        break;
                    case 2:
                        listener.onOptionSelected("edit", this.position);
                        break;
                    case 3:
                        listener.onOptionSelected("del", this.position);
                        break;
                }
            } else {
                switch (position) {
                    case 0:
                        listener.onOptionSelected("revise", this.position);
                        break;
                    case 1:
                        listener.onOptionSelected("edit", this.position);
                        break;
                    case 2:
                        listener.onOptionSelected("del", this.position);
                        break;
                }
            }
        } else if (type.equals("work")) {
            switch (position) {
                case 0:
                    listener.onOptionSelected("add", this.position);
                    break;
                case 1:
                    listener.onOptionSelected("share", this.position);
                    break;
                case 2:
                    listener.onOptionSelected("revise", this.position);
                    break;
                case 3:
                    listener.onOptionSelected("edit", this.position);
                    break;
                case 4:
                    listener.onOptionSelected("del", this.position);
                    break;
                case 5:
                    listener.onOptionSelected("remove", this.position);
                    break;
            }
        } else if (type.equals("works")) {
            switch (position) {
                case 0:
                    listener.onOptionSelected("edit", this.position);
                    break;
                case 1:
                    listener.onOptionSelected("add", this.position);
                    break;
                case 2:
                    listener.onOptionSelected("del", this.position);
                    break;
            }
        }
        // Dismisses after every tap, even when no case matched and no option was sent.
        this.dismiss();
    }


    public void setType(String type) {
        this.type = type;
        // Before onCreate only the field is stored, and onCreate then applies it. So setType must
        // be called before the dialog is first shown, or refreshOptions in onCreate meets a null
        // type.
        if (created) refreshOptions();
    }

    public void setListener(OptionSelectListener listener) {
        this.listener = listener;
    }



    @BindView(R.id.m_option_gv)
    GridView mOptionGv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_more);
        ButterKnife.bind(this);
        Window window = getWindow();
        if(window != null) {
            // Full width, pinned to the bottom of the screen and animated with BottomAnimStyle,
            // which gives the bottom-sheet look.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.BottomAnimStyle);
            window.setGravity(Gravity.BOTTOM);
        }
        created = true;
        adapter = new OptionAdapter(context);
        adapter.setStyle(1);
        mOptionGv.setAdapter(adapter);
        olderLabels = new String[]{
                context.getString(R.string.备注),
                context.getString(R.string.分享),
                context.getString(R.string.重新编辑),
                context.getString(R.string.clear)
        };
        renameLabels = new String[]{
                context.getString(R.string.重命名),
                context.getString(R.string.重新编辑),
                context.getString(R.string.clear)
        };
        workLabels = new String[]{
                context.getString(R.string.添加到作品集),
                context.getString(R.string.分享作品),
                context.getString(R.string.编辑信息),
                context.getString(R.string.重新制作),
                context.getString(R.string.删除作品)
        };
        worksLabels = new String[]{
                context.getString(R.string.编辑),
                context.getString(R.string.添加作品),
                context.getString(R.string.clear)
        };
        // Called last so that the label arrays above already exist when the adapter is filled.
        refreshOptions();
    }

    @OnClick(R.id.m_cancle_tv)
    public void onViewClicked(View view) {
        if (view.getId() == R.id.m_cancle_tv) {
            dismiss();
        }
    }

    public interface OptionSelectListener {
        void onOptionSelected(String option, int position);
    }

}
