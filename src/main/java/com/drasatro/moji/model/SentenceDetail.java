/*
 * Declares an empty model type with no fields or methods.
 */
package com.drasatro.moji.model;

public class SentenceDetail {
}
