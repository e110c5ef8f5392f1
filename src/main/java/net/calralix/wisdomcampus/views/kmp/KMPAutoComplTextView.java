/*
 * Auto-complete field that filters a list of strings set by setDatas: each time the typed text
 * changes, the adapter's filter copies that list and keeps every entry containing the trimmed
 * input, ignoring case, found by kmpIndexOf. Matches become PopupTextBean rows holding the entry
 * and its match range, which getView colours in the dropdown. Choosing a row fills the field with
 * the whole entry and hands that entry to the listener, if one is set. The data list is shared
 * between the UI thread and the filter's worker thread, so both sides lock it.
 */
package net.calralix.wisdomcampus.views.kmp;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入时用KMP算法在数据中查找包含输入内容的项，弹出列表并高亮匹配的文字；
 * 点击某项回调 OnPopupItemClickListener
 */
public class KMPAutoComplTextView extends AutoCompleteTextView {

    private static final int MATCH_COLOR = Color.parseColor("#2196F3");

    /**
     * Entries offered for matching, guarded by its own monitor because setDatas and
     * performFiltering can run on different threads.
     */
    private final List<String> mDatas = new ArrayList<>();
    private final PopupAdapter mAdapter = new PopupAdapter();
    private OnPopupItemClickListener mListener;

    public KMPAutoComplTextView(Context context) {
        this(context, null);
    }

    public KMPAutoComplTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public KMPAutoComplTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Filtering starts as soon as one character is typed.
        setThreshold(1);
        setAdapter(mAdapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // The position indexes the adapter's current results, so the listener gets the
                    // matched entry as listed, not the typed text.
                    mListener.onPopupItemClick(mAdapter.getItem(position).mTarget);
                }
            }
        });
    }

    /**
     * 设置可匹配的数据
     */
    public void setDatas(List<String> datas) {
        // The list is replaced under the lock so a filter pass never sees it half cleared; a null
        // argument leaves it empty, and rows already shown stay until the next filtering.
        synchronized (mDatas) {
            mDatas.clear();
            if (datas != null) {
                mDatas.addAll(datas);
            }
        }
    }

    public void setOnPopupItemClickListener(OnPopupItemClickListener listener) {
        mListener = listener;
    }

    /**
     * 选中弹出列表中的一项
     */
    public interface OnPopupItemClickListener {
        void onPopupItemClick(CharSequence charSequence);
    }

    /**
     * KMP：pattern 在 text 中第一次出现的位置，没有时为 -1（不区分大小写）
     */
    static int kmpIndexOf(String text, String pattern) {
        // Both strings are lowered so matching ignores case; an empty pattern matches at 0.
        String t = text.toLowerCase();
        String p = pattern.toLowerCase();
        if (p.length() == 0) {
            return 0;
        }
        // next[i] is the length of the longest proper prefix of p[0..i] that is also its suffix;
        // for "abab" it becomes [0,0,1,2].
        int[] next = new int[p.length()];
        for (int i = 1, k = 0; i < p.length(); i++) {
            while (k > 0 && p.charAt(i) != p.charAt(k)) {
                k = next[k - 1];
            }
            if (p.charAt(i) == p.charAt(k)) {
                k++;
            }
            next[i] = k;
        }
        // On a mismatch k falls back through next instead of restarting, so each text character is
        // read once. Tracing "abab" in "aabab": the second 'a' drops k from 1 to 0 and then
        // matches again, k reaches 4 at i=4, and the result is 4 - 4 + 1 = 1.
        for (int i = 0, k = 0; i < t.length(); i++) {
            while (k > 0 && t.charAt(i) != p.charAt(k)) {
                k = next[k - 1];
            }
            if (t.charAt(i) == p.charAt(k)) {
                k++;
            }
            if (k == p.length()) {
                return i - p.length() + 1;
            }
        }
        return -1;
    }

    /**
     * Every list method reads mResults, which publishResults swaps for each new filter result.
     */
    private class PopupAdapter extends BaseAdapter implements Filterable {

        private List<PopupTextBean> mResults = new ArrayList<>();

        @Override
        public int getCount() {
            return mResults.size();
        }

        @Override
        public PopupTextBean getItem(int position) {
            return mResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The root of simple_dropdown_item_1line is a TextView, which the cast below
                // relies on.
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            }
            PopupTextBean bean = mResults.get(position);
            SpannableString text = new SpannableString(bean.mTarget);
            // Only the matched range is coloured, and the bound check keeps setSpan within the
            // text; an empty range (start equal to end) leaves it uncoloured.
            if (bean.mStartIndex >= 0 && bean.mEndIndex <= bean.mTarget.length()) {
                text.setSpan(new ForegroundColorSpan(MATCH_COLOR), bean.mStartIndex, bean.mEndIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ((TextView) convertView).setText(text);
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<PopupTextBean> list = new ArrayList<>();
                    // A null or empty constraint gives an empty list. Input of only spaces trims
                    // to an empty pattern, which kmpIndexOf matches at 0, so every non-null entry
                    // is listed with no highlight.
                    if (constraint != null && constraint.length() > 0) {
                        String input = constraint.toString().trim();
                        List<String> snapshot;
                        // The copy is taken under the lock and scanned without it, so setDatas is
                        // not held up by the search.
                        synchronized (mDatas) {
                            snapshot = new ArrayList<>(mDatas);
                        }
                        for (String data : snapshot) {
                            if (data == null) {
                                continue;
                            }
                            int index = kmpIndexOf(data, input);
                            if (index != -1) {
                                // The end is exclusive and uses the trimmed length: input "ab"
                                // found at 3 gives the range 3 to 5.
                                list.add(new PopupTextBean(data, index, index + input.length()));
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = list;
                    results.count = list.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mResults = (List<PopupTextBean>) results.values;
                    // An empty result invalidates the adapter, signalling there is nothing to show
                    // instead of reporting a change.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    // The text written into the field when a row is chosen is the whole entry, not
                    // just the matched part.
                    return ((PopupTextBean) resultValue).mTarget;
                }
            };
        }
    }
}
