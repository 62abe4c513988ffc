package app.almefen.domain

enum class MediaKind { VIDEO, PHOTO }
