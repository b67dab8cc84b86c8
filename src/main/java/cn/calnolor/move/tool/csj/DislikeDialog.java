/*
 * Builds a dialog from an ad's dislike info as a vertical white list of tappable text rows: one
 * per filter word, plus one more when the info carries a personalization prompt. Each row first
 * reports its item to whichever of the two callbacks is set, then dismisses the dialog. The
 * callbacks are read at tap time, so the setters may be called at any point after construction.
 */
package cn.calnolor.move.tool.csj;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnolor.move.R;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;

/**
 * The app's own dislike dialog for an express ad: one row per filter word of the ad, and a
 * "why this ad" row when the ad has one; a tap reports the row and closes the dialog.
 */
public class DislikeDialog extends Dialog {

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    public interface OnPersonalizationPromptClick {
        void onClick(PersonalizationPrompt personalizationPrompt);
    }

    /**
     * Either callback may stay null; a tap on a row then only closes the dialog.
     */
    private OnDislikeItemClick mOnDislikeItemClick;
    private OnPersonalizationPromptClick mOnPersonalizationPromptClick;

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context, R.style.Dialog);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // Rows keep the order of getFilterWords. An empty list leaves only the prompt row, or no
        // rows at all when there is no prompt.
        for (FilterWord filterWord : dislikeInfo.getFilterWords()) {
            addRow(content, filterWord.getName(), v -> {
                if (mOnDislikeItemClick != null) {
                    mOnDislikeItemClick.onItemClick(filterWord);
                }
            });
        }
        PersonalizationPrompt prompt = dislikeInfo.getPersonalizationPrompt();
        if (prompt != null) {
            // This row is added last, so it sits below every filter-word row.
            addRow(content, "为什么看到此广告", v -> {
                if (mOnPersonalizationPromptClick != null) {
                    mOnPersonalizationPromptClick.onClick(prompt);
                }
            });
        }
        setContentView(content);
    }

    /**
     * Wraps onClick so that the row closes the dialog right after the caller's handler runs. The
     * padding is 14 dp put through UIUtils.dip2px; at density 3 that is 14 * 3 + 0.5 = 42.5,
     * truncated to 42 px.
     */
    private void addRow(LinearLayout content, String text, View.OnClickListener onClick) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(16);
        row.setTextColor(Color.BLACK);
        int padding = UIUtils.dip2px(getContext(), 14);
        row.setPadding(padding, padding, padding, padding);
        row.setOnClickListener(v -> {
            onClick.onClick(v);
            dismiss();
        });
        content.addView(row);
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        mOnDislikeItemClick = onDislikeItemClick;
    }

    public void setOnPersonalizationPromptClick(OnPersonalizationPromptClick onPersonalizationPromptClick) {
        mOnPersonalizationPromptClick = onPersonalizationPromptClick;
    }
}
