package cz.jalmevel.cityguide.fragment

// The marketplace screen that opened a rating dialog reloads its item.
interface IMpRefreshDelegate {
    fun refresh()
}
