/*
 * Shows one multiple-choice question passed in through the fragment arguments and records whether
 * the tapped option is correct. onCreateView builds the views once and keeps them in mRoot.
 * onViewCreated reads the question, position and total from the arguments and then attaches the
 * adapter, whose rows read mQuestion directly. A tap marks exactly one option as selected, sets
 * the public selectedAnswer by comparing that option's key with the question's answer, and redraws
 * the list so the chosen row is highlighted.
 */
package com.lorrato.guide.module.login;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.model.Questions;
import com.lorrato.guide.module.frame.BaseFragment;
import com.lorrato.guide.widget.FixedListView;

public class QuestionFragment extends BaseFragment {

    Questions mQuestion;
    TextView mIndex, mTitle, mTotal;
    FixedListView mList;
    int index, questionSize;
    /**
     * "-1" until an option is tapped, then "1" for the correct key and "0" for any other; public
     * so a host can read the result.
     */
    public String selectedAnswer = "-1";
    MyAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached root is returned as is, so views and the click listener are set up only once,
        // while the arguments are reread on every onViewCreated.
        if (mRoot == null) {
            mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_question, container, false);

            mIndex = (TextView) mRoot.findViewById(R.id.index);
            mTitle = (TextView) mRoot.findViewById(R.id.title);
            mTotal = (TextView) mRoot.findViewById(R.id.total);

            mList = (FixedListView) mRoot.findViewById(R.id.list_answer);
            mAdapter = new MyAdapter();
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clearing every flag first keeps at most one option selected, so tapping B
                    // after A leaves only B marked.
                    for (Questions.Option o : mQuestion.options) {
                        o.isSelect = false;
                    }
                    mQuestion.options.get(position).isSelect = true;
                    if (mQuestion.options.get(position).isSelect) {
                        // The key is compared to the stored answer with equals; for example,
                        // tapping the option keyed "C" when answer is "C" gives "1".
                        if (mQuestion.options.get(position).key.equals(mQuestion.answer)) {
                            selectedAnswer = "1";
                        } else {
                            selectedAnswer = "0";
                        }
                    } else {
                        selectedAnswer = "-1";
                    }
                    // Rebinding the rows repaints the backgrounds to match the new flags.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mQuestion = (Questions) getArguments().getSerializable("question");
        // "last" is shown as the total count and defaults to 0; index is zero-based, so index 2
        // displays "3".
        questionSize = getArguments().getInt("last", 0);
        index = getArguments().getInt("index", 0);
        mIndex.setText("" + (index + 1));
        mTotal.setText("" + questionSize);
        mTitle.setText(mQuestion.question);
        // The adapter is attached only after mQuestion is set, because getCount and getView read
        // it.
        mList.setAdapter(mAdapter);
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mQuestion.options.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public class ViewHolder {
            RelativeLayout mBgContent;
            TextView mContent;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder tag, so every bind must reset both the text
            // and the background.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_answer, null);
                holder.mContent = (TextView) convertView.findViewById(R.id.content);
                holder.mBgContent = (RelativeLayout) convertView.findViewById(R.id.bg_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each row reads as the option key, a full-width colon, then the option text.
            holder.mContent.setText(mQuestion.options.get(position).key + "：" + mQuestion.options.get(position).val);
            // The selected row gets a pale pink background and the others white, so recycled rows
            // never keep a stale highlight.
            if (mQuestion.options.get(position).isSelect) {
                holder.mBgContent.setBackgroundColor(Color.parseColor("#FFEEEE"));
            } else {
                holder.mBgContent.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            return convertView;
        }
    }
}
