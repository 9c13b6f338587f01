package app.label.adapter

import app.ideas.data.LabelRepository

/**
 * Holds the label repository shared by the label screen's parts.
 */
class LabelFragmentViewModel(@JvmField val labelDataModel: LabelRepository)
