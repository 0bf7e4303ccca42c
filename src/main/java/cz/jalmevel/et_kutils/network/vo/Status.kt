package cz.jalmevel.et_kutils.network.vo

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
