package com.mikepenz.iconics.l

/**
 * Each implementation supplies a Char from a() and a b_2 from b().
 */
interface a_2 {

    fun a(): Char

    fun b(): b_2
}
