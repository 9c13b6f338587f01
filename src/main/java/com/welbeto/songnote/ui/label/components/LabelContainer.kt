/*
 * Shows a list of labels as wrapping chips. The constructor inflates a layout that holds a
 * FlexboxLayout, and each assignment to labels rebuilds that layout's children, one styled
 * TextView per label.
 */
package com.welbeto.songnote.ui.label.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat.getColor
import com.welbeto.songnote.R
import com.welbeto.songnote.model.Label
import com.google.android.flexbox.FlexboxLayout

class LabelContainer(context: Context, attrs: AttributeSet?)
    : LinearLayout(context, attrs, 0) {

    private val labelsContainer: FlexboxLayout

    init {
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.label_container, this, true)
        // This lookup only works after inflate, because the FlexboxLayout exists only once the
        // layout is attached to this view.
        labelsContainer = findViewById(R.id.labelsContainer)
    }

    var labels: List<Label> = ArrayList(0)
    set(value) {
        field = value

        // Clearing first makes each assignment replace the previous chips instead of appending to
        // them. An empty list leaves the container empty.
        labelsContainer.removeAllViews()

        labels.map {label ->
            val t = TextView(context)
            // Padding and margin are dimension resources in pixels, truncated to Int.
            val p = resources.getDimension(R.dimen.label_padding).toInt()
            val m = resources.getDimension(R.dimen.label_margin).toInt()
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            lp.setMargins(m, m, m, m)

            t.setBackgroundColor(getColor(context, R.color.colorCardBackground))

            t.text = label.name
            t.setTextColor(getColor(context, R.color.textColor))
            t.setPadding(p, p, p, p)
            t.layoutParams = lp
            t
        }.forEach {
            labelsContainer.addView(it)
        }
    }
}
