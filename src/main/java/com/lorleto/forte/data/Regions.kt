/*
 * Holds a fixed list of selectable regions, sorted by name, and lookups into it. byGl scans that
 * list for a gl match and falls back to DEFAULT when nothing matches. deviceDefault sends the
 * default locale's country through byGl.
 */
package com.lorleto.forte.data

import java.util.Locale

object Regions {
    /**
     * Sorted once by display name when the object initializes, so the order follows name and not
     * gl. For example, "Argentina" comes first and "Vietnam" comes last.
     */
    val all: List<Region> = listOf(
        Region("PK", "Pakistan", "en"),
        Region("IN", "India", "en"),
        Region("US", "United States", "en"),
        Region("GB", "United Kingdom", "en"),
        Region("AE", "UAE", "en"),
        Region("SA", "Saudi Arabia", "ar"),
        Region("BD", "Bangladesh", "en"),
        Region("CA", "Canada", "en"),
        Region("AU", "Australia", "en"),
        Region("DE", "Germany", "de"),
        Region("FR", "France", "fr"),
        Region("ES", "Spain", "es"),
        Region("MX", "Mexico", "es"),
        Region("BR", "Brazil", "pt"),
        Region("IT", "Italy", "it"),
        Region("NL", "Netherlands", "nl"),
        Region("TR", "Türkiye", "tr"),
        Region("EG", "Egypt", "ar"),
        Region("NG", "Nigeria", "en"),
        Region("ZA", "South Africa", "en"),
        Region("ID", "Indonesia", "id"),
        Region("MY", "Malaysia", "ms"),
        Region("PH", "Philippines", "en"),
        Region("TH", "Thailand", "th"),
        Region("VN", "Vietnam", "vi"),
        Region("KR", "South Korea", "ko"),
        Region("JP", "Japan", "ja"),
        Region("RU", "Russia", "ru"),
        Region("PL", "Poland", "pl"),
        Region("SE", "Sweden", "sv"),
        Region("NO", "Norway", "no"),
        Region("DK", "Denmark", "da"),
        Region("FI", "Finland", "fi"),
        Region("IE", "Ireland", "en"),
        Region("NZ", "New Zealand", "en"),
        Region("LK", "Sri Lanka", "en"),
        Region("NP", "Nepal", "en"),
        Region("KE", "Kenya", "en"),
        Region("GH", "Ghana", "en"),
        Region("AR", "Argentina", "es"),
        Region("CO", "Colombia", "es"),
        Region("CL", "Chile", "es"),
        Region("PE", "Peru", "es")
    ).sortedBy { it.name }

    /**
     * This is a separate instance equal to the US entry in all, because data-class equality
     * compares fields. byGl("US") returns the list's entry, not this one.
     */
    val DEFAULT = Region("US", "United States", "en")

    /** Region with the given country code (case-insensitive), or [DEFAULT] if none matches. */
    fun byGl(gl: String?): Region = all.firstOrNull { it.gl.equals(gl, ignoreCase = true) } ?: DEFAULT

    /**
     * An empty or blank locale country becomes null through ifBlank and matches no entry. A
     * country missing from all, such as "CN", also gives DEFAULT.
     */
    fun deviceDefault(): Region = byGl(Locale.getDefault().country.ifBlank { null })
}
