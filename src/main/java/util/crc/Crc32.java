/*
 * Keeps a running 32-bit checksum in one private register and advances it a byte at a time through
 * a 256-entry lookup table built once when the class loads. A new instance, or one after reset,
 * starts with all bits set; update feeds one byte, updateRepeated feeds one byte value several
 * times, and getValue reads the inverted register without changing it. Each checksum in progress
 * needs its own instance, since the register is per-object mutable state.
 */
package util.crc;

// Table-driven CRC-32, processed most significant bit first.
final class Crc32 {
	/**
	 * Indexed by the register's top byte XORed with the incoming byte; the chosen entry is XORed
	 * into the register after it shifts left by eight. It is only read after the static block
	 * finishes.
	 */
	private static final int[] crcTable;

	static {
		// Entries go into a local array that is assigned to the final field only once all are set;
		// index 0 is never assigned and keeps Java's int default of zero.
		int[] tempCrcTable = new int[256];
		tempCrcTable[1] = 79764919;
		tempCrcTable[2] = 159529838;
		tempCrcTable[3] = 222504665;
		tempCrcTable[4] = 319059676;
		tempCrcTable[5] = 398814059;
		tempCrcTable[6] = 445009330;
		tempCrcTable[7] = 507990021;
		tempCrcTable[8] = 638119352;
		tempCrcTable[9] = 583659535;
		tempCrcTable[10] = 797628118;
		tempCrcTable[11] = 726387553;
		tempCrcTable[12] = 890018660;
		tempCrcTable[13] = 835552979;
		tempCrcTable[14] = 1015980042;
		tempCrcTable[15] = 944750013;
		tempCrcTable[16] = 1276238704;
		tempCrcTable[17] = 1221641927;
		tempCrcTable[18] = 1167319070;
		tempCrcTable[19] = 1095957929;
		tempCrcTable[20] = 1595256236;
		tempCrcTable[21] = 1540665371;
		tempCrcTable[22] = 1452775106;
		tempCrcTable[23] = 1381403509;
		tempCrcTable[24] = 1780037320;
		tempCrcTable[25] = 1859660671;
		tempCrcTable[26] = 1671105958;
		tempCrcTable[27] = 1733955601;
		tempCrcTable[28] = 2031960084;
		tempCrcTable[29] = 2111593891;
		tempCrcTable[30] = 1889500026;
		tempCrcTable[31] = 1952343757;
		tempCrcTable[32] = -1742489888;
		tempCrcTable[33] = -1662866601;
		tempCrcTable[34] = -1851683442;
		tempCrcTable[35] = -1788833735;
		tempCrcTable[36] = -1960329156;
		tempCrcTable[37] = -1880695413;
		tempCrcTable[38] = -2103051438;
		tempCrcTable[39] = -2040207643;
		tempCrcTable[40] = -1104454824;
		tempCrcTable[41] = -1159051537;
		tempCrcTable[42] = -1213636554;
		tempCrcTable[43] = -1284997759;
		tempCrcTable[44] = -1389417084;
		tempCrcTable[45] = -1444007885;
		tempCrcTable[46] = -1532160278;
		tempCrcTable[47] = -1603531939;
		tempCrcTable[48] = -734892656;
		tempCrcTable[49] = -789352409;
		tempCrcTable[50] = -575645954;
		tempCrcTable[51] = -646886583;
		tempCrcTable[52] = -952755380;
		tempCrcTable[53] = -1007220997;
		tempCrcTable[54] = -827056094;
		tempCrcTable[55] = -898286187;
		tempCrcTable[56] = -231047128;
		tempCrcTable[57] = -151282273;
		tempCrcTable[58] = -71779514;
		tempCrcTable[59] = -8804623;
		tempCrcTable[60] = -515967244;
		tempCrcTable[61] = -436212925;
		tempCrcTable[62] = -390279782;
		tempCrcTable[63] = -327299027;
		tempCrcTable[64] = 881225847;
		tempCrcTable[65] = 809987520;
		tempCrcTable[66] = 1023691545;
		tempCrcTable[67] = 969234094;
		tempCrcTable[68] = 662832811;
		tempCrcTable[69] = 591600412;
		tempCrcTable[70] = 771767749;
		tempCrcTable[71] = 717299826;
		tempCrcTable[72] = 311336399;
		tempCrcTable[73] = 374308984;
		tempCrcTable[74] = 453813921;
		tempCrcTable[75] = 533576470;
		tempCrcTable[76] = 25881363;
		tempCrcTable[77] = 88864420;
		tempCrcTable[78] = 134795389;
		tempCrcTable[79] = 214552010;
		tempCrcTable[80] = 2023205639;
		tempCrcTable[81] = 2086057648;
		tempCrcTable[82] = 1897238633;
		tempCrcTable[83] = 1976864222;
		tempCrcTable[84] = 1804852699;
		tempCrcTable[85] = 1867694188;
		tempCrcTable[86] = 1645340341;
		tempCrcTable[87] = 1724971778;
		tempCrcTable[88] = 1587496639;
		tempCrcTable[89] = 1516133128;
		tempCrcTable[90] = 1461550545;
		tempCrcTable[91] = 1406951526;
		tempCrcTable[92] = 1302016099;
		tempCrcTable[93] = 1230646740;
		tempCrcTable[94] = 1142491917;
		tempCrcTable[95] = 1087903418;
		tempCrcTable[96] = -1398421865;
		tempCrcTable[97] = -1469785312;
		tempCrcTable[98] = -1524105735;
		tempCrcTable[99] = -1578704818;
		tempCrcTable[100] = -1079922613;
		tempCrcTable[101] = -1151291908;
		tempCrcTable[102] = -1239184603;
		tempCrcTable[103] = -1293773166;
		tempCrcTable[104] = -1968362705;
		tempCrcTable[105] = -1905510760;
		tempCrcTable[106] = -2094067647;
		tempCrcTable[107] = -2014441994;
		tempCrcTable[108] = -1716953613;
		tempCrcTable[109] = -1654112188;
		tempCrcTable[110] = -1876203875;
		tempCrcTable[111] = -1796572374;
		tempCrcTable[112] = -525066777;
		tempCrcTable[113] = -462094256;
		tempCrcTable[114] = -382327159;
		tempCrcTable[115] = -302564546;
		tempCrcTable[116] = -206542021;
		tempCrcTable[117] = -143559028;
		tempCrcTable[118] = -97365931;
		tempCrcTable[119] = -17609246;
		tempCrcTable[120] = -960696225;
		tempCrcTable[121] = -1031934488;
		tempCrcTable[122] = -817968335;
		tempCrcTable[123] = -872425850;
		tempCrcTable[124] = -709327229;
		tempCrcTable[125] = -780559564;
		tempCrcTable[126] = -600130067;
		tempCrcTable[127] = -654598054;
		tempCrcTable[128] = 1762451694;
		tempCrcTable[129] = 1842216281;
		tempCrcTable[130] = 1619975040;
		tempCrcTable[131] = 1682949687;
		tempCrcTable[132] = 2047383090;
		tempCrcTable[133] = 2127137669;
		tempCrcTable[134] = 1938468188;
		tempCrcTable[135] = 2001449195;
		tempCrcTable[136] = 1325665622;
		tempCrcTable[137] = 1271206113;
		tempCrcTable[138] = 1183200824;
		tempCrcTable[139] = 1111960463;
		tempCrcTable[140] = 1543535498;
		tempCrcTable[141] = 1489069629;
		tempCrcTable[142] = 1434599652;
		tempCrcTable[143] = 1363369299;
		tempCrcTable[144] = 622672798;
		tempCrcTable[145] = 568075817;
		tempCrcTable[146] = 748617968;
		tempCrcTable[147] = 677256519;
		tempCrcTable[148] = 907627842;
		tempCrcTable[149] = 853037301;
		tempCrcTable[150] = 1067152940;
		tempCrcTable[151] = 995781531;
		tempCrcTable[152] = 51762726;
		tempCrcTable[153] = 131386257;
		tempCrcTable[154] = 177728840;
		tempCrcTable[155] = 240578815;
		tempCrcTable[156] = 269590778;
		tempCrcTable[157] = 349224269;
		tempCrcTable[158] = 429104020;
		tempCrcTable[159] = 491947555;
		tempCrcTable[160] = -248556018;
		tempCrcTable[161] = -168932423;
		tempCrcTable[162] = -122852000;
		tempCrcTable[163] = -60002089;
		tempCrcTable[164] = -500490030;
		tempCrcTable[165] = -420856475;
		tempCrcTable[166] = -341238852;
		tempCrcTable[167] = -278395381;
		tempCrcTable[168] = -685261898;
		tempCrcTable[169] = -739858943;
		tempCrcTable[170] = -559578920;
		tempCrcTable[171] = -630940305;
		tempCrcTable[172] = -1004286614;
		tempCrcTable[173] = -1058877219;
		tempCrcTable[174] = -845023740;
		tempCrcTable[175] = -916395085;
		tempCrcTable[176] = -1119974018;
		tempCrcTable[177] = -1174433591;
		tempCrcTable[178] = -1262701040;
		tempCrcTable[179] = -1333941337;
		tempCrcTable[180] = -1371866206;
		tempCrcTable[181] = -1426332139;
		tempCrcTable[182] = -1481064244;
		tempCrcTable[183] = -1552294533;
		tempCrcTable[184] = -1690935098;
		tempCrcTable[185] = -1611170447;
		tempCrcTable[186] = -1833673816;
		tempCrcTable[187] = -1770699233;
		tempCrcTable[188] = -2009983462;
		tempCrcTable[189] = -1930228819;
		tempCrcTable[190] = -2119160460;
		tempCrcTable[191] = -2056179517;
		tempCrcTable[192] = 1569362073;
		tempCrcTable[193] = 1498123566;
		tempCrcTable[194] = 1409854455;
		tempCrcTable[195] = 1355396672;
		tempCrcTable[196] = 1317987909;
		tempCrcTable[197] = 1246755826;
		tempCrcTable[198] = 1192025387;
		tempCrcTable[199] = 1137557660;
		tempCrcTable[200] = 2072149281;
		tempCrcTable[201] = 2135122070;
		tempCrcTable[202] = 1912620623;
		tempCrcTable[203] = 1992383480;
		tempCrcTable[204] = 1753615357;
		tempCrcTable[205] = 1816598090;
		tempCrcTable[206] = 1627664531;
		tempCrcTable[207] = 1707420964;
		tempCrcTable[208] = 295390185;
		tempCrcTable[209] = 358241886;
		tempCrcTable[210] = 404320391;
		tempCrcTable[211] = 483945776;
		tempCrcTable[212] = 43990325;
		tempCrcTable[213] = 106832002;
		tempCrcTable[214] = 186451547;
		tempCrcTable[215] = 266083308;
		tempCrcTable[216] = 932423249;
		tempCrcTable[217] = 861060070;
		tempCrcTable[218] = 1041341759;
		tempCrcTable[219] = 986742920;
		tempCrcTable[220] = 613929101;
		tempCrcTable[221] = 542559546;
		tempCrcTable[222] = 756411363;
		tempCrcTable[223] = 701822548;
		tempCrcTable[224] = -978770311;
		tempCrcTable[225] = -1050133554;
		tempCrcTable[226] = -869589737;
		tempCrcTable[227] = -924188512;
		tempCrcTable[228] = -693284699;
		tempCrcTable[229] = -764654318;
		tempCrcTable[230] = -550540341;
		tempCrcTable[231] = -605129092;
		tempCrcTable[232] = -475935807;
		tempCrcTable[233] = -413084042;
		tempCrcTable[234] = -366743377;
		tempCrcTable[235] = -287118056;
		tempCrcTable[236] = -257573603;
		tempCrcTable[237] = -194731862;
		tempCrcTable[238] = -114850189;
		tempCrcTable[239] = -35218492;
		tempCrcTable[240] = -1984365303;
		tempCrcTable[241] = -1921392450;
		tempCrcTable[242] = -2143631769;
		tempCrcTable[243] = -2063868976;
		tempCrcTable[244] = -1698919467;
		tempCrcTable[245] = -1635936670;
		tempCrcTable[246] = -1824608069;
		tempCrcTable[247] = -1744851700;
		tempCrcTable[248] = -1347415887;
		tempCrcTable[249] = -1418654458;
		tempCrcTable[250] = -1506661409;
		tempCrcTable[251] = -1561119128;
		tempCrcTable[252] = -1129027987;
		tempCrcTable[253] = -1200260134;
		tempCrcTable[254] = -1254728445;
		tempCrcTable[255] = -1309196108;
		crcTable = tempCrcTable;
	}

	final void reset() {
		// Same start value the field gets at construction, so reset is needed only to reuse an
		// instance for a new checksum.
		this.crc = -1;
	}

	/**
	 * value may be an unsigned byte 0..255 or a signed Java byte -128..127; other values can give
	 * an index outside 0..255, and the table lookup then throws ArrayIndexOutOfBoundsException.
	 */
	final void update(int value) {
		// crc >> 24 is an arithmetic shift, so with the top bit set it yields -128..-1 with all
		// higher bits set. Example: after reset crc is -1, so crc >> 24 is -1; for value 0x41 (65)
		// the XOR gives -66, and adding 256 below gives 190, which is 0xBE, the same as 0xFF ^
		// 0x41.
		value = this.crc >> 24 ^ value;
		// A negative result means exactly one side carried sign bits above bit 7; adding 256
		// clears them and keeps the low byte. When both sides are negative, such as -1 and a
		// signed value of -1, the sign bits cancel to 0 and no correction runs.
		if(value < 0) {
			value += 256;
		}

		// Shifting left by eight drops the top byte already spent on the index; int arithmetic
		// wraps, so the register stays a plain 32-bit pattern.
		this.crc = crcTable[value] ^ this.crc << 8;
	}

	// Feeds the same byte value into the checksum count times.
	final void updateRepeated(int value, int count) {
		// Works on a local copy and writes it back once at the end; each pass is the same step as
		// update.
		int crcValue = this.crc;

		while(true) {
			// count is decremented before the test, so the body runs exactly count times: 3 feeds
			// value three times, and 0 or a negative count leaves the register unchanged, except
			// Integer.MIN_VALUE, whose decrement wraps to Integer.MAX_VALUE.
			count = count - 1;
			if(count < 0) {
				break;
			}

			// Same index rule as update: value must lie within -128..255 for the corrected index
			// to land in the table.
			int index = crcValue >> 24 ^ value;
			index = index < 0?index + 256:index;
			crcValue = crcTable[index] ^ crcValue << 8;
		}

		this.crc = crcValue;
	}

	/**
	 * Reading does not modify the register, so more bytes can be fed afterwards and the checksum
	 * continues. With no bytes fed since reset the register is -1 and the result is 0.
	 */
	final int getValue() {
		return ~this.crc;
	}

	/**
	 * Declared after the methods but set to -1 as each instance is created, before any method can
	 * run, so a new instance needs no reset call.
	 */
	private int crc = -1;
}
