/**
 * Makes every type usage in this package non-null unless explicitly annotated as nullable.
 */
@NullMarked
package com.obraria.libs.pe.adventure.option;

import org.jspecify.annotations.NullMarked;
