package com.mikepenz.iconics.l

/**
 * Each implementation supplies a Char from character() and a b_2 from typeface().
 */
interface a_2 {

    fun character(): Char

    fun typeface(): b_2
}
