/*
 * Shows a list of labels as RecyclerView rows, each one an editable LabelEdit view. The list is
 * held by reference, not copied. Each bind hooks the row to a new LabelEditForwarder, which
 * reports that row's edits to the listener field.
 */
package app.label.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welbeto.songnote.model.Label;
import com.welbeto.songnote.ui.label.components.LabelEdit;

import java.util.List;

public class LabelListAdapter extends RecyclerView.Adapter<LabelListAdapter.LabelViewHolder> {
    public List<Label> labels;
    /**
     * May stay null; forwarders check it before each call.
     */
    public LabelAdapterCallbacks listener;

    public LabelListAdapter(List<Label> labels) {
        super();
        this.labels = labels;
    }

    @Override
    public int getItemCount() {
        return this.labels.size();
    }

    @Override
    public void onBindViewHolder(LabelListAdapter.LabelViewHolder holder, int position) {
        final Label label = this.labels.get(position);
        holder.labelEdit.setLabel(label.getName());
        // A recycled row gets a fresh forwarder, so its events name the label it now shows, not
        // the one it showed before.
        holder.labelEdit.setOnLabelChangedListener(new LabelEditForwarder(this, label));
    }

    @Override
    public LabelListAdapter.LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // The view is built in code, with no attributes.
        LabelEdit labelEdit = new LabelEdit(context, null);
        labelEdit.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new LabelViewHolder(labelEdit);
    }

    public static class LabelViewHolder extends RecyclerView.ViewHolder {
        public LabelEdit labelEdit;

        public LabelViewHolder(View view) {
            super(view);
            // The cast holds because onCreateViewHolder always passes a LabelEdit.
            labelEdit = (LabelEdit) view;
        }
    }
}
