/*
 * Two values, ACTIVE and HISTORY, naming which voucher tab is meant.
 */
package cz.jalmevel.cityguide.fragment.vouchers

enum class VoucherTab {
    ACTIVE,
    HISTORY
}
