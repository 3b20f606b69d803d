/*
 * Lists the documents found under external storage as multiple-choice rows. On 确定 it posts the
 * checked ones as a FileChoseEvent and closes the activity. initView fills files once, and the
 * names are added in the same order, so row i is files.get(i).
 */
package com.mireto.teacher.fragment.shouke;

import android.os.Environment;
import android.widget.ListView;

import com.mireto.common.utils.ToastUtil;
import com.mireto.parent.entity.FileChoseEvent;
import com.mireto.parent.entity.SDFile;
import com.mireto.teacher.fragment.TeaListFragment;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件 (SKCommonActivity): the documents on the device's storage; "确定" hands the ticked ones to
 * the class feedback, which uploads them.
 */
public class SKFileTxtFragment extends TeaListFragment {
    private static final List<String> TYPES = Arrays.asList("doc", "docx", "ppt", "pptx", "pdf", "txt", "xls", "xlsx");
    private List<SDFile> files = new ArrayList<>();

    @Override
    protected void initView() {
        tv_title.setText("选择文件");
        tv_right.setText("确定");
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        find(Environment.getExternalStorageDirectory());
        List<String> names = new ArrayList<>();
        for (SDFile file : files) {
            names.add(file.getName());
        }
        show(names, android.R.layout.simple_list_item_multiple_choice);
    }

    private void find(File dir) {
        File[] list = dir.listFiles();
        // listFiles gives null for a folder it cannot read, and that folder is then skipped.
        if (list != null) {
            for (File file : list) {
                // The extension is the text after the last dot, lower-cased, so report.DOCX
                // matches docx; a name without a dot is compared whole.
                String name = file.getName();
                // Folders whose name starts with a dot are not entered.
                if (file.isDirectory() && !name.startsWith(".")) {
                    find(file);
                } else if (TYPES.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                    files.add(new SDFile(name, file.getAbsolutePath()));
                }
            }
        }
    }

    @Override
    protected void onRight() {
        List<SDFile> checked = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            if (lv.isItemChecked(i)) {
                checked.add(files.get(i));
            }
        }
        // With nothing ticked only a toast is shown, and the screen stays open.
        if (checked.isEmpty()) {
            ToastUtil.showShortToast("请选择文件");
            return;
        }
        EventBus.getDefault().post(new FileChoseEvent(checked));
        getActivity().finish();
    }
}
