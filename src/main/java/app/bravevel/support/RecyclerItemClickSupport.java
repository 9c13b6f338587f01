/*
 * Gives each RecyclerView child the shared click listener when it attaches to the window, but only
 * while a handler is set. A click casts the handler to IdeaItemClickListener, stores the idea at
 * the clicked adapter position as the fragment's selectedIdea, then either requests storage read
 * permission or opens the idea. Any failure is sent to Crashlytics and shown as an error dialog.
 */
package app.bravevel.support;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ideas.label.IxdeVanDismissListener;
import app.ideas.label.IdeaItemClickListener;
import app.ideas.label.IdeasFragment;
import app.main.core.files.FileUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welbeto.songnote.R;

/**
 * Sets a click listener on every child view attached to a RecyclerView.
 */
public class RecyclerItemClickSupport {
	/**
	 * Declares no methods; onClick casts the handler to IdeaItemClickListener outside its try
	 * block, so any other implementation throws ClassCastException.
	 */
	public interface ClickHandler { }

	/**
	 * Read when a child attaches: children attached while it is null get no click listener until
	 * they attach again.
	 */
	public ClickHandler handler;
	public final RecyclerView recyclerView;

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (handler != null) {
				RecyclerView.ViewHolder holder = RecyclerItemClickSupport.this.recyclerView.getChildViewHolder(view);

				IdeaItemClickListener ideaItemClickListener = (IdeaItemClickListener) handler;
				// During layout changes this can be RecyclerView.NO_POSITION, -1; the list lookup
				// then throws, and the catch shows the error dialog.
				int adapterPosition = holder.getAdapterPosition();

				IdeasFragment ideasFragment = ideaItemClickListener.fragment;

				try {
					ideasFragment.selectedIdea = ideasFragment.ideaList.get(adapterPosition);
					if (ContextCompat.checkSelfPermission(ideasFragment.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// Request code 1; selectedIdea is already set at this point.
						ideasFragment.requestPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
					} else {
						ideasFragment.openSelectedIdea();
					}

				} catch (Throwable throwable) {
					FirebaseCrashlytics.getInstance().recordException(throwable);
					AlertDialog.Builder builder = FileUtils.buildErrorDialog(ideasFragment.getActivity());
					builder.setOnDismissListener(new IxdeVanDismissListener(ideasFragment));
					builder.create().show();
				}
			}
		}
	};

	public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			// Returning false leaves the long click unconsumed.
			return false;
		}
	};

	public RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {

		@Override
		public void onChildViewAttachedToWindow(View view) {
			if (RecyclerItemClickSupport.this.handler != null) {
				view.setOnClickListener(RecyclerItemClickSupport.this.clickListener);
			}
		}

		@Override
		public void onChildViewDetachedFromWindow(View view) {
		}
	};

	public RecyclerItemClickSupport(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		// Tagging lets the RecyclerView hand back this instance and keeps it referenced for the
		// view's lifetime.
		recyclerView.setTag(R.id.item_click_support, this);
		// Register the attach listener on the RecyclerView's listener list
		recyclerView.addOnChildAttachStateChangeListener(this.attachListener);
	}
}
