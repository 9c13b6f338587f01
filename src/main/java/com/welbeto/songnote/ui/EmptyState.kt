/*
 * Custom layout that shows an empty-state message with an image, title and subtitle taken from XML
 * attributes, falling back to idea-specific defaults. Callers pass their content view to update,
 * which shows exactly one of the content, a progress bar or the empty message.
 */
package com.welbeto.songnote.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.welbeto.songnote.R

class EmptyState(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    val imageView: ImageView
    val titleView: TextView
    val subtitleView: TextView
    /**
     * Nullable because the inflated layout may lack these ids; update then leaves them alone.
     */
    val progressBar: ProgressBar?
    val emptyStateLayout: View?

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the inflated children belong to this view and findViewById
        // below can reach them.
        inflater.inflate(R.layout.empty_state, this, true)

        imageView = findViewById(R.id.imageView)
        titleView = findViewById(R.id.titleTextView)
        subtitleView = findViewById(R.id.subtitleTextView)
        progressBar = findViewById(R.id.progressBar)
        emptyStateLayout = findViewById(R.id.emptyStateLayout)

        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.EmptyState, 0, 0
        )
        try {
            val title = a.getString(
                R.styleable.EmptyState_title
            ) ?: context.resources.getString(R.string.empty_state_idea_title)
            val subtitle = a.getString(
                R.styleable.EmptyState_subtitle
            ) ?: context.resources.getString(R.string.empty_state_idea_subtitle)
            val image = a.getResourceId(
                R.styleable.EmptyState_image,
                R.drawable.ic_music_note_off
            )
            titleView.text = title
            subtitleView.text = subtitle
            imageView.setImageResource(image)
        } finally {
            // Recycled in finally, so the typed array is released even if reading an attribute
            // throws.
            a.recycle()
        }
    }

    fun update(view: View, isLoading: Boolean, isEmpty: Boolean = false) {
        // Loading takes priority over empty: update(list, true, true) shows only the progress bar.
        when {
            isLoading -> {
                view.visibility = View.GONE
                progressBar?.visibility = View.VISIBLE
                emptyStateLayout?.visibility = View.GONE
            }
            isEmpty -> {
                view.visibility = View.GONE
                emptyStateLayout?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
            }
            else -> {
                // The content view is shown only when it is neither loading nor empty.
                view.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
                emptyStateLayout?.visibility = View.GONE
            }
        }
    }
}
