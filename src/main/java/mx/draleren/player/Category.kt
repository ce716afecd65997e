package mx.draleren.player

/**
 * id is compared with Channel.categoryId when LiveActivity filters channels; "0" stands for every
 * channel.
 */
data class Category(
    val id: String,
    val name: String
)
