package app.ui.labelselect

import app.ideas.data.LabelRepository

/**
 * Holds the repository only; it has no behaviour of its own.
 */
class LabelDataHolder(@JvmField val labelDataModel: LabelRepository)
