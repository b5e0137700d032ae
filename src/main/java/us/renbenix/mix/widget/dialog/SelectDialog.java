/*
 * Single-choice list dialog. The setters store the string list, the preselected index and the
 * listener, which onCreate hands to a SelectDialogAdapter, with the DialogBase title above the
 * list. Tapping a row closes the dialog and reports that row's text.
 */
package us.renbenix.mix.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import us.renbenix.mix.R;

public class SelectDialog extends DialogBase {

    private List<String> mListTexts;
    /**
     * -1 means no row is marked.
     */
    private int mSelected = -1;
    private OnListItemClick mListener;

    public SelectDialog(Context context) {
        super(context);
    }

    public void setSelection(int select) {
        this.mSelected = select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs at first show, after any earlier setCanceledOnTouchOutside call, so touches outside
        // this dialog cancel it.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.composite_sdk_dialog_select);
        ListView listview = (ListView) findViewById(R.id.list_view);
        final SelectDialogAdapter adapter = new SelectDialogAdapter();
        adapter.setContext(getContext());
        adapter.setList(mListTexts);
        adapter.setSelection(mSelected);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The adapter's mark is updated before dismissal. The listener then gets the text
                // at the tapped position from the same list the adapter displays.
                adapter.setSelection(position);
                adapter.notifyDataSetChanged();
                dismiss();
                if (mListener != null) {
                    mListener.onClick(mListTexts.get(position));
                }
            }
        });
        TextView textView = (TextView) findViewById(R.id.dialog_intro);
        textView.setText(mTitle);

    }

    public void setList(List<String> content) {
        this.mListTexts = content;
    }

    public void setListItemClick(OnListItemClick listener) {
        this.mListener = listener;
    }

    public interface OnListItemClick {
        public void onClick(String str);
    }

}
