// Stand-in for the app runtime's type com.solvavo.android.LooperCallback (not this project's code):
// the type of LooperThread's helper field.
package com.solvavo.android;

final class LooperCallback {
}
