package com.belderix.bta.bean

/** A country of the picker (assets/country.json): dial code, names by language, IoT domain and site. */
class CountryBean(
    val code: String = "",
    val pinyin: String? = null,
    val area_name: String = "",
    val area_english_name: String = "",
    val area_french_name: String = "",
    val area_german_name: String = "",
    val area_japanese_name: String = "",
    val area_korean_name: String = "",
    val area_spain_name: String = "",
    val area_russian_name: String = "",
    val domain_abbreviation: String = "",
    val site: String = "",
    val iso_code: String = ""
)
