/*
 * The view is inflated once, and its ListView gets a QNAAdapter over the two string arrays. Later
 * onCreateView calls return that same view after detaching it from any old parent. The adapter
 * pairs question i with answer i, counts rows by the questions array, and reuses row views the
 * list hands back.
 */
package com.dm.liuliu.module.person.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.module.CustomBaseFragment;

/**
 * Q&A tab of the feedback screen: the common questions and their answers. No route serves them,
 * so they are the string arrays qna_questions / qna_answers (same order).
 */
public class QNAItemFragment extends CustomBaseFragment {

    private View convertView;

    /**
     * The title goes into the arguments under "title"; arguments survive the fragment being
     * recreated.
     */
    public static QNAItemFragment newInstance(String title) {
        final QNAItemFragment f = new QNAItemFragment();
        final Bundle args = new Bundle();
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once per instance, so the arrays are read from resources only the first time.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_qna_item, container, false);
            ListView listView = (ListView) convertView.findViewById(R.id.qna_listview);
            listView.setAdapter(new QNAAdapter(inflater,
                    getResources().getStringArray(R.array.qna_questions),
                    getResources().getStringArray(R.array.qna_answers)));
        }
        ViewGroup parent = (ViewGroup) convertView.getParent();
        if (parent != null) {
            parent.removeView(convertView);
        }
        return convertView;
    }

    private static class QNAAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] questions;
        private String[] answers;

        QNAAdapter(LayoutInflater inflater, String[] questions, String[] answers) {
            this.inflater = inflater;
            this.questions = questions;
            this.answers = answers;
        }

        @Override
        public int getCount() {
            // The row count follows the questions, so the answers array needs at least as many
            // entries, or getView fails on a missing index.
            return questions.length;
        }

        @Override
        public Object getItem(int position) {
            return questions[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated only when the list has no view to recycle; a recycled row gets this
                // position's texts set below.
                convertView = inflater.inflate(R.layout.listview_qna_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.qna_item_question)).setText(questions[position]);
            ((TextView) convertView.findViewById(R.id.qna_item_answer)).setText(answers[position]);
            return convertView;
        }
    }
}
