package com.seltarix.ble;

 public interface PrinterConstants {
     int sizeA = '\n';
     int sizeB = '\u000f';
     int sizeC = '\u0019';
     int sizeD = '(';
     int sizeE = 5;
     int sizeF = 3;
     int zeroValue = 0;
 }
