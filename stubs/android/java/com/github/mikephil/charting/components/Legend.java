// Small replacement for the unserved MPAndroidChart library: the legend (a colour box and the label of each data set).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
