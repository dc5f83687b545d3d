package com.fenbetia.wps;

import com.fenbetia.Pair;

interface DoubleValueExtractor {
    Pair<ExtractError, Double> extractValue(LocationFix fix);
}
