package cz.jalmevel.cityguide.fragment

// The dashboard's tiles without their taps and toolbar actions.
class DashboardEditFragment : DashboardFragment()
