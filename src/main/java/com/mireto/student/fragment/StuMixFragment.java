/*
 * The student's homework menu: four fixed entries, and a tap on one opens StuHWGeneralActivity
 * with a "fragment" extra naming the page to show. NAMES and FRAGMENTS are parallel arrays matched
 * by index.
 */
package com.mireto.student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mireto.R;
import com.mireto.common.fragment.PlainPage;
import com.mireto.student.activity.StuHWGeneralActivity;

/**
 * 学生首页的作业页: 每一项在 StuHWGeneralActivity 中打开对应页面
 */
public class StuMixFragment extends Fragment {

    /**
     * Labels matched by index to FRAGMENTS: tapping "已完成" (position 2) sends
     * "StuAlreadyParentFragment".
     */
    private static final String[] NAMES = {"同步练习", "老师布置", "已完成", "好题试做"};
    /**
     * These are plain strings passed as the extra, so renaming a class is not caught by the
     * compiler.
     */
    private static final String[] FRAGMENTS = {"StuChallengeFragment", "StuHWGeneralFragment",
            "StuAlreadyParentFragment", "StuQuestionExamFragment"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stu_f_mix, container, false);
        // The header takes the homework title string and no third argument.
        PlainPage.head(view.findViewById(R.id.stu_f_mix_head), getString(R.string.tea_homework), null);
        ListView lv_mix = (ListView) view.findViewById(R.id.stu_f_mix_list);
        lv_mix.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, NAMES));
        lv_mix.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getContext(), StuHWGeneralActivity.class);
                // The ArrayAdapter over NAMES yields positions 0 to 3, so the position indexes
                // FRAGMENTS directly.
                intent.putExtra("fragment", FRAGMENTS[position]);
                startActivity(intent);
            }
        });
        return view;
    }
}
