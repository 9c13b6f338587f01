/*
 * Holds the LabelRepository that LabelFragment reaches as labelDataModel.
 */
package app.ideas.label

import app.ideas.data.LabelRepository

class LabelDataHolder(@JvmField val labelDataModel: LabelRepository)
