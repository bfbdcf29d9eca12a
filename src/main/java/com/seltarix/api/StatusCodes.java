/*
 * Shared integer constants for status codes and sizes, inherited by classes that implement this
 * interface. Each ERR_ constant puts the four hex digits of its name under the top bit 0x80000000,
 * so it is negative as a Java int. For example, ERR_6A82 is 0x80006A82, and ERR_0000 is the top
 * bit alone.
 */
package com.seltarix.api;

public interface StatusCodes  
{
	int CODE_4 = 4;
	int ERR_6E00 = 0x80006E00;
	int ERR_6D00 = 0x80006D00;
	int ERR_6700 = 0x80006700;
	int ERR_6900 = 0x80006900;
	int ERR_6901 = 0x80006901;
	int ERR_6981 = 0x80006981;
	int ERR_6982 = 0x80006982;
	int ERR_6983 = 0x80006983;
	int ERR_6984 = 0x80006984;
	int ERR_6985 = 0x80006985;
	int ERR_9302 = 0x80009302;
	int ERR_9401 = 0x80009401;
	int ERR_9403 = 0x80009403;
	int ERR_9406 = 0x80009406;
	int ERR_6986 = 0x80006986;
	int ERR_6988 = 0x80006988;
	int ERR_6A80 = 0x80006A80;
	int ERR_6A81 = 0x80006A81;
	int ERR_6A82 = 0x80006A82;
	int ERR_6A83 = 0x80006A83;
	int ERR_6A84 = 0x80006A84;
	int ERR_6A86 = 0x80006A86;
	int ERR_6A89 = 0x80006A89;
	int ERR_6A8B = 0x80006A8B;
	int ERR_6B00 = 0x80006B00;
	/**
	 * CODE_ names give the value in decimal, so CODE_248 is 0xf8 and CODE_400 is 0x190.
	 * CODE_08000001 is the exception: its name is its hex value.
	 */
	int CODE_08000001 = 0x08000001;
	int CODE_255 = 0xff;
	int CODE_16 = 0x10;
	int CODE_8 = 0x8;
	int CODE_2 = 0x2;
	int CODE_248 = 0xf8;
	int CODE_200 = 0xc8;
	int CODE_300 = 0x12c;
	int CODE_400 = 0x190;
	int ERR_6F00 = 0x80006F00;
	int ERR_63C0 = 0x800063C0;
	int ERR_6C00 = 0x80006C00;
	int ERR_6100 = 0x80006100;
	int ERR_1001 = 0x80001001;
	int ERR_1002 = 0x80001002;
	int ERR_1003 = 0x80001003;
	int ERR_1004 = 0x80001004;
	int ERR_1005 = 0x80001005;
	int ERR_1101 = 0x80001101;
	int ERR_1102 = 0x80001102;
	int ERR_1103 = 0x80001103;
	int ERR_1104 = 0x80001104;
	int ERR_1105 = 0x80001105;
	int ERR_1106 = 0x80001106;
	int ERR_1201 = 0x80001201;
	int ERR_1202 = 0x80001202;
	int ERR_1203 = 0x80001203;
	int ERR_1204 = 0x80001204;
	int ERR_000F = 0x8000000f;
	int ERR_000E = 0x8000000e;
	int ERR_000D = 0x8000000d;
	int ERR_000C = 0x8000000c;
	int ERR_000B = 0x8000000b;
	int ERR_0003 = 0x80000003;
	int ERR_0010 = 0x80000010;
	int ERR_0000 = 0x80000000;
	/**
	 * RESULT_0 to RESULT_3 are the plain values 0 to 3 and are non-negative, so they can never
	 * equal any ERR_ code.
	 */
	int RESULT_0 = 0;
	int RESULT_1 = 1;
	int RESULT_2 = 2;
	int RESULT_3 = 3;
}
