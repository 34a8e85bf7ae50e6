/*
 * Draws one numbered circle per checklist question and tracks the current one in selected. Circles
 * before it are drawn as completed, the current one as selected and later ones as plain, so the
 * row works as a progress indicator. A tap can only move the selection to the current or an
 * earlier question; it reports that question to the callback and redraws. setChecklistCompile
 * stores the compile and sets the current index, either given directly or derived from the
 * compile's resume count.
 */
package app.landenor.syncrogest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.landenor.syncrogest.R;
import app.landenor.syncrogest.entities.ChecklistCompile;
import app.landenor.syncrogest.entities.Question;
import app.landenor.syncrogest.interfaces.RecyclerViewCallback;

import java.util.ArrayList;

public class ChecklistQuestionAdapter extends RecyclerView.Adapter<ChecklistQuestionAdapter.ChecklistQuestionViewHolder> {

    private Context context;
    private ArrayList<Question> questionArrayList;
    private ChecklistCompile checklistCompile;
    RecyclerViewCallback<Question> callback;
    /**
     * Zero-based index of the current question; starts at the first one.
     */
    int selected = 0;

    public ChecklistQuestionAdapter(Context context, ArrayList<Question> questionArrayList, RecyclerViewCallback<Question> callback) {
        this.context = context;
        this.questionArrayList = questionArrayList;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ChecklistQuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_checklist_question, parent, false);
        return new ChecklistQuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChecklistQuestionViewHolder holder, int position) {
        Question question = questionArrayList.get(position);

        // With selected 2, positions 0 and 1 draw as completed, 2 as selected and 3 onward as
        // plain.
        if (selected == position) {
            holder.frameCircleAnswer.setBackgroundResource(R.drawable.circle_bg_answer_selected);
        } else if (position < selected) {
            holder.frameCircleAnswer.setBackgroundResource(R.drawable.circle_bg_answer_completed);
        } else {
            holder.frameCircleAnswer.setBackgroundResource(R.drawable.circle_bg_answer);
        }

        // indexOf returns the first equal question, so with distinct questions the label is
        // position + 1, e.g. 1 for the first circle.
        holder.numberTextView.setText(String.valueOf(questionArrayList.indexOf(question) + 1));
        holder.frameCircleAnswer.setOnClickListener(v -> {
            // Taps on questions after the current one are ignored, so the user can't skip ahead;
            // tapping an earlier one makes it current and every circle is redrawn to match.
            if (selected >= position) {
                selected = position;
                callback.onClick(position, question);
                notifyDataSetChanged();
            }
        });
    }

    public void setChecklistCompile(ChecklistCompile checklistCompile, int position) {
        this.checklistCompile = checklistCompile;
        // -1: position derived from the compile's resume state
        if (position == -1) {
            // resume_count 1 with one ordered answer selects index 1, with no answers index 0, and
            // any other case uses resume_count itself, e.g. 3 selects the fourth question.
            if (checklistCompile.getResume_count() == 1 && checklistCompile.getOrder_answers().size() == 1) {
                selected = 1;
            } else {
                if (checklistCompile.getResume_count() == 1 && checklistCompile.getOrder_answers().size() == 0) {
                    selected = 0;
                } else {
                    selected = checklistCompile.getResume_count();
                }
            }
        } else {
            selected = position;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return questionArrayList.size();
    }

    public RecyclerViewCallback<Question> getCallback() {
        return callback;
    }

    public ChecklistCompile getChecklistCompile() {
        return checklistCompile;
    }

    public Context getContext() {
        return context;
    }

    public ArrayList<Question> getQuestionArrayList() {
        return questionArrayList;
    }

    public int getSelected() {
        return selected;
    }

    public void setCallback(RecyclerViewCallback<Question> callback) {
        this.callback = callback;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list without redrawing; the circles change only after the adapter is notified.
     */
    public void setQuestionArrayList(ArrayList<Question> questionArrayList) {
        this.questionArrayList = questionArrayList;
    }

    /**
     * Changes the index without redrawing; the circle styles update only after the adapter is
     * notified.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    public static class ChecklistQuestionViewHolder extends RecyclerView.ViewHolder {

        TextView numberTextView;
        FrameLayout frameCircleAnswer;

        public ChecklistQuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            numberTextView = itemView.findViewById(R.id.numberTextView);
            frameCircleAnswer = itemView.findViewById(R.id.frameCircleAnswer);
        }
    }
}
