/*
 * Builds one row layout, list_item, for every list type. The type string picks which model class
 * the row is cast to and which of the title, detail and count views show. Each bound row gets a
 * click listener that carries its position back to whichever of the four known activities owns the
 * adapter. The list is held, not copied, so a changed caller list shows on the next redraw.
 */
package pc.feqhiat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pc.feqhiat.BookMenu;
import pc.feqhiat.ChapterMenu;
import pc.feqhiat.NewsListActivity;
import pc.feqhiat.ProblemsList;
import pc.feqhiat.R;
import pc.feqhiat.model.MainVO;
import pc.feqhiat.model.ProblemVO;

/**
 * List adapter for the book, chapter, problem and news lists. type says what each row holds:
 * "book" and "chapter" a MainVO, "problem", "mproblem" (the user's own problems) and "news" a
 * ProblemVO. A tap on a row calls the owning activity's onItemClick with the row's position.
 */
public class ListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Typed loosely; getView casts each element to MainVO or ProblemVO by type, so a list that
     * does not match the type fails with ClassCastException.
     */
    private List<?> data;
    LayoutInflater inflater;
    String type;

    public ListAdapter(Activity a, List<?> d, String type) {
        activity = a;
        data = d;
        this.type = type;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position, not the element. Callers look the row up by position in their own
     * list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the three views of one inflated row, so a recycled row skips the findViewById calls.
     */
    public static class ViewHolder {
        public TextView text;
        public TextView detail;
        public TextView tvCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.list_item, null);

            holder = new ViewHolder();
            holder.text = (TextView) vi.findViewById(R.id.tv_title);
            holder.detail = (TextView) vi.findViewById(R.id.tv_detail);
            holder.tvCount = (TextView) vi.findViewById(R.id.tv_count);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // A recycled row may still show the detail or badge of the row it drew before. Both are
        // hidden here first and only turned back on by the branch that needs them.
        holder.detail.setVisibility(View.GONE);
        holder.tvCount.setVisibility(View.GONE);

        if (type.equals("book") || type.equals("chapter")) {
            MainVO mainVO = (MainVO) data.get(position);
            holder.text.setText(mainVO.getDesc());
            // As in ItemAdapter, a count of zero hides the badge.
            if (mainVO.getCount() != 0) {
                holder.tvCount.setText(String.valueOf(mainVO.getCount()));
                holder.tvCount.setVisibility(View.VISIBLE);
            }
        } else if (type.equals("news")) {
            ProblemVO problemVO = (ProblemVO) data.get(position);
            holder.text.setText(problemVO.getNewsTitle());
            holder.detail.setText(problemVO.getNewsSummary());
            holder.detail.setVisibility(View.VISIBLE);
        } else {
            // Any type besides book, chapter and news lands here, so problem and mproblem both
            // show the question text. Only mproblem adds the status line.
            ProblemVO problemVO = (ProblemVO) data.get(position);
            holder.text.setText(problemVO.getProblemText());
            if (type.equals("mproblem")) {
                holder.detail.setText(statusText(problemVO.getStatus()));
                holder.detail.setVisibility(View.VISIBLE);
            }
        }

        // A fresh listener on every bind makes a recycled view report its current position, not
        // the one it was first created for.
        vi.setOnClickListener(new OnItemClickListener(position));
        return vi;
    }

    /**
     * 1 sent or updated, 2 an answer saved but not published yet, 4 answered.
     */
    private String statusText(int status) {
        if (status == 4)
            return "تمت الإجابة";
        if (status == 2)
            return "قيد الإجابة";
        // Status 1, and any value other than 2 or 4 such as 0 or 3, shows the sent text.
        return "تم الإرسال";
    }

    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {
            // An owning activity of any other class makes the tap do nothing.
            if (activity instanceof BookMenu)
                ((BookMenu) activity).onItemClick(mPosition);
            else if (activity instanceof ChapterMenu)
                ((ChapterMenu) activity).onItemClick(mPosition);
            else if (activity instanceof ProblemsList)
                ((ProblemsList) activity).onItemClick(mPosition);
            else if (activity instanceof NewsListActivity)
                ((NewsListActivity) activity).onItemClick(mPosition);
        }
    }
}
