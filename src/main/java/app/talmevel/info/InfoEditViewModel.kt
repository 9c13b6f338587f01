/*
 * Holds the label repository that the info editor reads labels from.
 */
package app.talmevel.info

import app.ideas.data.LabelRepository

class InfoEditViewModel (val labelDataModel : LabelRepository) {

}
