package cz.jalmevel.cityguide.fragment

// The screen that opened a rating dialog reloads what the new rating changes.
interface IRefreshDelegate {
    fun refresh()
}
