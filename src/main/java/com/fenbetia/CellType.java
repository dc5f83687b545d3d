package com.fenbetia;

enum CellType {
    GSM, WCDMA, CDMA
}
