package app.almefen.domain

data class Placement(val scale: Float, val left: Float, val top: Float)
