package app.almefen.domain

enum class Motion { STILL, BEAT }
