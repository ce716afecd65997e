/*
 * Plain value for one channel; categoryId is matched against category ids.
 */
package mx.draleren.player

data class Channel(
    val id: String,
    val name: String,
    val logo: String,
    val categoryId: String
)
