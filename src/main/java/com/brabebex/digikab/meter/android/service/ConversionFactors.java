package com.brabebex.digikab.meter.android.service;

import java.util.HashMap;

// Factors converting meters to the given distance unit.
final class ConversionFactors extends HashMap<String, Double> {
    ConversionFactors() {
        super();
        // Multiply meters by the factor: 1609.344 m x 0.000621371192 ≈ 1 Mi, and 5000 m x 0.001 =
        // 5 Km.
        put("Mi", 0.000621371192d);
        put("Km", 0.001d);
    }
}
