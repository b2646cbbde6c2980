/* Stand-in for the "sunmorning" library that ResourceReader loads: it lets the library load and
 * defines no native method; ResourceReader's native members stay unavailable. */
