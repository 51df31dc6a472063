/*
 * Empty final class with no fields, methods or behaviour.
 */
package com.drasatro.moji.view.alert;

public final class AlertStub {}
