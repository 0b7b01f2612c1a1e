/*
 * Holds three complete PNG images as byte arrays, each built by a static factory that writes every
 * byte at a fixed index of a new array and returns it. The three constants are filled in
 * declaration order when the interface is initialized, one factory call each. Every factory lays
 * out the same chunk sequence: signature, IHDR, sRGB, bKGD, pHYs, tIME, iTXt, IDAT, IEND. The
 * arrays differ only in the tIME data and its CRC, the IDAT length, payload and CRC, and the total
 * size. Each length field and CRC is a literal, so it matches its chunk only while the bytes it
 * covers stay exactly as written.
 */
package com.sap.jvm.profiling.ui.icons;

// Raw PNG bytes of the 16x16 error, info and warning icons.
interface ImageRawData {

    /**
     * Each constant is assigned once, in declaration order, when the interface is initialized, by
     * a single call to its factory below. Interface fields are implicitly public, static and
     * final, so the explicit modifiers change nothing. The interface has no access modifier, so
     * only code in this package can name these fields. Every access returns the same array
     * instance that the factory filled.
     */
    public static final byte[] BYTES_ERROR = createBytesError();
    public static final byte[] BYTES_INFO = createBytesInfo();
    public static final byte[] BYTES_WARNING = createBytesWarning();

    /**
     * Builds the error icon by writing each position of a new array in file order: the eight
     * signature bytes, then seven chunks. Each chunk is a four-byte big-endian length, a four-byte
     * ASCII type, its data and a four-byte CRC. Nothing is computed at run time, so a length or
     * CRC stays valid only while the bytes it describes are left unchanged.
     */
    static byte[] createBytesError() {
        // The size must equal the end of the IEND chunk. IEND starts at index 598 and takes 12
        // bytes (4 length, 4 type, no data, 4 CRC), so 598 + 12 = 610. A smaller array would make
        // a later assignment throw ArrayIndexOutOfBoundsException. A larger one would leave zero
        // bytes after IEND.
        byte[] bytes = new byte[610];

        // PNG signature
        bytes[0] = (byte)0x89;
        // The first byte needs the cast because 0x89 is 137, outside Java's signed byte range of
        // -128 to 127; the cast stores it as -119 with the same eight bits. For values below 0x80,
        // such as 0x50 here, the cast changes nothing.
        bytes[1] = (byte)0x50; //PNG
        bytes[2] = (byte)0x4e;
        bytes[3] = (byte)0x47;
        // Bytes 4 through 7 finish the fixed eight-byte signature that starts every PNG file. A
        // decoder checks all eight before it reads any chunk, so none of them may vary.
        bytes[4] = (byte)0x0d;
        bytes[5] = (byte)0x0a;
        bytes[6] = (byte)0x1a;
        bytes[7] = (byte)0x0a;

        // IHDR chunk
        bytes[8] = (byte)0;
        bytes[9] = (byte)0;
        bytes[10] = (byte)0;
        // A chunk's length counts only its data, not its type or CRC. Bytes 8 to 11 read as the
        // big-endian value 13, so the IHDR data occupies indices 16 to 28 and its CRC sits at 29
        // to 32. That puts the next chunk at 33.
        bytes[11] = (byte)13;
        bytes[12] = (byte)0x49; //I
        bytes[13] = (byte)0x48; //H
        bytes[14] = (byte)0x44; //D
        bytes[15] = (byte)0x52; //R

            // IHDR chunk data
        bytes[16] = (byte)0;
        // Width and height are four-byte big-endian integers: 0,0,0,16 at indices 16 to 19 and
        // again at 20 to 23 give 16 pixels each way, matching the 16x16 size. The five single
        // bytes at 24 to 28 make up the rest of the thirteen data bytes that the length promised.
        bytes[17] = (byte)0;
        bytes[18] = (byte)0;
        bytes[19] = (byte)16;
        bytes[20] = (byte)0;
        bytes[21] = (byte)0;
        bytes[22] = (byte)0;
        bytes[23] = (byte)16;
        bytes[24] = (byte)8;
        bytes[25] = (byte)6;
        bytes[26] = (byte)0;
        bytes[27] = (byte)0;
        bytes[28] = (byte)0;

        // A chunk CRC is the CRC-32, as java.util.zip.CRC32 computes it, over the four type bytes
        // followed by the data, with the length field left out, stored big-endian. Here it covers
        // indices 12 to 28, seventeen bytes. Changing any IHDR byte means recomputing these four.
        bytes[29] = (byte)31; //IHDR CRC
        // A negative literal stores the same bits as its unsigned hex form: (byte)-13 is 0xF3,
        // because 256 - 13 = 243 = 0xF3. The CRC and length bytes use signed decimals while the
        // IDAT payload uses hex, but each assignment still sets exactly eight bits.
        bytes[30] = (byte)-13;
        bytes[31] = (byte)-1;
        bytes[32] = (byte)97;

        // sRGB chunk
        bytes[33] = (byte)0;
        bytes[34] = (byte)0;
        bytes[35] = (byte)0;
        // A length of 1 gives the sRGB chunk a single data byte at index 41. With the type at 37
        // to 40 and the CRC at 42 to 45, the chunk spans 4 + 4 + 1 + 4 = 13 bytes and ends just
        // before bKGD at 46.
        bytes[36] = (byte)1;

            // sRGB chunk type
        bytes[37] = (byte)0x73; //s
        bytes[38] = (byte)0x52; //R
        bytes[39] = (byte)0x47; //G
        bytes[40] = (byte)0x42; //B

        // This single data byte is the sRGB rendering-intent field. The CRC that follows is
        // computed over 's','R','G','B' plus this byte, so changing the byte requires a new CRC.
        bytes[41] = (byte)0x00;

        // Like every chunk CRC in these factories, the four bytes are big-endian and fixed by the
        // bytes they cover, here indices 37 to 41. That input is the same in all three factories,
        // so this CRC is too.
        bytes[42] = (byte)-82; //sRGB CRC
        bytes[43] = (byte)-50;
        bytes[44] = (byte)28;
        bytes[45] = (byte)-23;

        // bKGD chunk
        bytes[46] = (byte)0;
        bytes[47] = (byte)0;
        bytes[48] = (byte)0;
        // Six data bytes at indices 54 to 59, so the bKGD chunk runs 4 + 4 + 6 + 4 = 18 bytes,
        // from 46 to 63, and pHYs starts at 64.
        bytes[49] = (byte)6;

            // bKGD chunk type
        bytes[50] = (byte)0x62; //b
        bytes[51] = (byte)0x4b; //K
        bytes[52] = (byte)0x47; //G
        bytes[53] = (byte)0x44; //D

            // The six bytes form three two-byte big-endian samples. Each pair is 0x00 followed by
            // (byte)-1, which is the bit pattern 0xFF, so every sample reads as 0x00FF = 255.
            bytes[54] = (byte)0x00;
            bytes[55] = (byte)-1;
            bytes[56] = (byte)0x00;
            bytes[57] = (byte)-1;
            bytes[58] = (byte)0x00;
            bytes[59] = (byte)-1;

        // This CRC covers 'b','K','G','D' and the six sample bytes at 54 to 59, ten bytes in all.
        // Altering a sample without recomputing it leaves a chunk whose CRC no longer matches.
        bytes[60] = (byte)-96; //bKGD CRC
        bytes[61] = (byte)-67;
        bytes[62] = (byte)-89;
        bytes[63] = (byte)-109;

        // pHYs chunk
        bytes[64] = (byte)0;
        bytes[65] = (byte)0;
        bytes[66] = (byte)0;
        // Nine data bytes: two four-byte big-endian densities at 72 to 75 and 76 to 79, then one
        // unit byte at 80. Each density is 0,0,11,19, that is 11 * 256 + 19 = 2835 pixels per
        // unit, the same for both axes.
        bytes[67] = (byte)9;

            // pHYs chunk type
        bytes[68] = (byte)0x70; //p
        bytes[69] = (byte)0x48; //H
        bytes[70] = (byte)0x59; //Y
        bytes[71] = (byte)0x73; //s

        bytes[72] = /* X axis pixels per unit */ (byte)0;
        bytes[73] = (byte)0;
        bytes[74] = (byte)11;
        bytes[75] = (byte)19;

        bytes[76] = /* Y axis pixels per unit */ (byte)0;
        bytes[77] = (byte)0;
        bytes[78] = (byte)11;
        bytes[79] = (byte)19;

        // Under the PNG standard a unit byte of 1 means the densities are per metre. A 0 here
        // would turn them into a pixel aspect ratio only.
        bytes[80] = (byte)0x01;

        // This CRC covers indices 68 to 80, the four type bytes and nine data bytes. Its first
        // byte is 0 and is written explicitly, though an unassigned element would hold the same 0.
        bytes[81] = (byte)0; //pHYs CRC
        bytes[82] = (byte)-102;
        bytes[83] = (byte)-100;
        bytes[84] = (byte)24;

        // tIME chunk
        bytes[85] = (byte)0;
        bytes[86] = (byte)0;
        bytes[87] = (byte)0;
        // Seven data bytes at 93 to 99: a two-byte big-endian year, then one byte each for the
        // fields the inline comments name. Among the chunks before IDAT, this data and its CRC are
        // the only bytes that differ between the three factories.
        bytes[88] = (byte)7;

            // tIME chunk type
        bytes[89] = (byte)0x74; //t
        bytes[90] = (byte)0x49; //I
        bytes[91] = (byte)0x4D; //M
        bytes[92] = (byte)0x45; //E

            bytes[93] = (byte)7; //year
            bytes[94] = (byte)-37;

            // Month, day, hour, minute and second take one unsigned byte each. A value above 127
            // would need a negative literal or a cast from hex; every value written here is below
            // 128, so plain decimals suffice.
            bytes[95] = (byte)7; //month

            bytes[96] = (byte)25; //day

            bytes[97] = (byte)9; //hour

            bytes[98] = (byte)27; //minute

            bytes[99] = (byte)58; //second

        // This CRC covers 't','I','M','E' and the seven time bytes, indices 89 to 99. Each factory
        // writes its own time bytes and therefore its own CRC here, and editing any time field
        // requires recomputing it.
        bytes[100] = (byte)75; //tIME CRC
        bytes[101] = (byte)-9;
        bytes[102] = (byte)-85;
        bytes[103] = (byte)-18;

        // iTXt chunk
        bytes[104] = (byte)0;
        bytes[105] = (byte)0;
        bytes[106] = (byte)0;
        // Thirty-three data bytes, from 112 to 144: the 7-byte keyword, a null separator, four
        // one-byte fields at 120 to 123, then 21 text bytes at 124 to 144. That is 7 + 1 + 4 + 21
        // = 33.
        bytes[107] = (byte)33;

            // iTXt chunk type
        bytes[108] = (byte)0x69; //i
        bytes[109] = (byte)0x54; //T
        bytes[110] = (byte)0x58; //X
        bytes[111] = (byte)0x74; //t

        bytes[112] = (byte)0x43; //C
        bytes[113] = (byte)0x6F; //o
        bytes[114] = (byte)0x6D; //m
        bytes[115] = (byte)0x6D; //m
        bytes[116] = (byte)0x65; //e
        bytes[117] = (byte)0x6E; //n
        bytes[118] = (byte)0x74; //t

        // This null byte ends the keyword. An iTXt keyword is null-terminated, and a decoder finds
        // the fields that follow by scanning for this zero.
        bytes[119] = (byte)0x00;

        // In the iTXt layout these four zero bytes are the compression flag, the compression
        // method, and the terminators of an empty language tag and an empty translated keyword. A
        // flag of 0 means the text below is stored uncompressed as plain bytes.
        bytes[120] = (byte)0x00;
        bytes[121] = (byte)0x00;
        bytes[122] = (byte)0x00;
        bytes[123] = (byte)0x00;

        // The text has no terminator; its end comes from the chunk length. Adding or removing a
        // character means changing the length at 104 to 107 and recomputing the CRC at 145 to 148.
        bytes[124] = (byte)0x43; //C
        bytes[125] = (byte)0x72; //r
        bytes[126] = (byte)0x65; //e
        bytes[127] = (byte)0x61; //a
        bytes[128] = (byte)0x74; //t
        bytes[129] = (byte)0x65; //e
        bytes[130] = (byte)0x64; //d
        // 0x20 is the space character; the empty inline comments on the 0x20 lines stand for it.
        bytes[131] = (byte)0x20; //
        bytes[132] = (byte)0x77; //w
        bytes[133] = (byte)0x69; //i
        bytes[134] = (byte)0x74; //t
        bytes[135] = (byte)0x68; //h
        bytes[136] = (byte)0x20; //
        bytes[137] = (byte)0x54; //T
        bytes[138] = (byte)0x68; //h
        bytes[139] = (byte)0x65; //e
        bytes[140] = (byte)0x20; //
        bytes[141] = (byte)0x47; //G
        bytes[142] = (byte)0x49; //I
        bytes[143] = (byte)0x4D; //M
        bytes[144] = (byte)0x50; //P

        // This CRC covers indices 108 to 144, the type plus all 33 data bytes. All three factories
        // store the same iTXt bytes, so they share these four CRC values, whose last byte is 0.
        bytes[145] = (byte)0x6D; //iTXt CRC
        bytes[146] = (byte)-80;
        bytes[147] = (byte)-105;
        bytes[148] = (byte)0;

        // IDAT chunk
        bytes[149] = (byte)0x0;
        bytes[150] = (byte)0x0;
        bytes[151] = (byte)0x1;
        // The length 0,0,0x1,(byte)-75 reads as 0x000001B5: (byte)-75 is 0xB5 = 181, and 1 * 256 +
        // 181 = 437. The payload therefore spans indices 157 to 593 (593 - 157 + 1 = 437), and the
        // CRC follows at 594.
        bytes[152] = (byte)-75;

            // IDAT chunk type
        bytes[153] = (byte)0x49; // I
        bytes[154] = (byte)0x44; // D
        bytes[155] = (byte)0x41; // A
        bytes[156] = (byte)0x54; // T

            // The IDAT data is one zlib stream: a two-byte header, a deflate body, and, per the
            // zlib format, a four-byte Adler-32 checksum of the uncompressed data at its end. No
            // single byte can be edited meaningfully; any change alters the decoded pixels and
            // breaks both that checksum and the chunk CRC.
            bytes[157] = (byte)0x38; // Compression method: Deflate, Max window size: 2048
            bytes[158] = (byte)0xCB; // Flags:
                                               //   FCHECK: 11
                                               //   FDICT: false
                                               //   FLEVEL: slowest
            bytes[159] = (byte)0xA5;
            // The two header bytes at 157 and 158 follow the zlib rule that 0x38 * 256 + 0xCB must
            // be a multiple of 31: 14539 = 31 * 469, so the check holds. Changing either header
            // byte without adjusting FCHECK would make decoders reject the stream.
            bytes[160] = (byte)0x92;
            bytes[161] = (byte)0x4D;
            bytes[162] = (byte)0x6B;
            bytes[163] = (byte)0x13;
            bytes[164] = (byte)0x61;
            bytes[165] = (byte)0x14;
            bytes[166] = (byte)0x85;
            bytes[167] = (byte)0x9F;
            bytes[168] = (byte)0x77;
            bytes[169] = (byte)0xDE;
            bytes[170] = (byte)0x99;
            bytes[171] = (byte)0xFA;
            bytes[172] = (byte)0x95;
            bytes[173] = (byte)0x40;
            bytes[174] = (byte)0xA0;
            bytes[175] = (byte)0xAB;
            bytes[176] = (byte)0x6C;
            bytes[177] = (byte)0x46;
            bytes[178] = (byte)0x82;
            bytes[179] = (byte)0x4B;
            bytes[180] = (byte)0xBB;
            bytes[181] = (byte)0x91;
            bytes[182] = (byte)0x5A;
            bytes[183] = (byte)0x2;
            bytes[184] = (byte)0x81;
            bytes[185] = (byte)0x4A;
            bytes[186] = (byte)0x36;
            bytes[187] = (byte)0xFE;
            bytes[188] = (byte)0x84;
            bytes[189] = (byte)0x40;
            bytes[190] = (byte)0x5D;
            bytes[191] = (byte)0x95;
            bytes[192] = (byte)0x2C;
            bytes[193] = (byte)0xC4;
            bytes[194] = (byte)0x2A;
            bytes[195] = (byte)0x28;
            bytes[196] = (byte)0xC;
            bytes[197] = (byte)0x8C;
            bytes[198] = (byte)0x8B;
            bytes[199] = (byte)0xFA;
            bytes[200] = (byte)0x3;
            bytes[201] = (byte)0x74;
            bytes[202] = (byte)0x61;
            bytes[203] = (byte)0xA0;
            bytes[204] = (byte)0x60;
            bytes[205] = (byte)0xC0;
            bytes[206] = (byte)0x8C;
            bytes[207] = (byte)0x76;
            bytes[208] = (byte)0x51;
            bytes[209] = (byte)0x66;
            bytes[210] = (byte)0x95;
            bytes[211] = (byte)0x42;
            bytes[212] = (byte)0xFE;
            bytes[213] = (byte)0x84;
            bytes[214] = (byte)0x28;
            bytes[215] = (byte)0x2D;
            bytes[216] = (byte)0xD4;
            bytes[217] = (byte)0xAF;
            bytes[218] = (byte)0x85;
            bytes[219] = (byte)0x64;
            bytes[220] = (byte)0x5F;
            bytes[221] = (byte)0x32;
            bytes[222] = (byte)0x1B;
            bytes[223] = (byte)0xB7;
            bytes[224] = (byte)0x96;
            bytes[225] = (byte)0xE0;
            bytes[226] = (byte)0x18;
            bytes[227] = (byte)0x32;
            bytes[228] = (byte)0x1F;
            bytes[229] = (byte)0xD7;
            bytes[230] = (byte)0xC5;
            bytes[231] = (byte)0x98;
            bytes[232] = (byte)0x49;
            bytes[233] = (byte)0x4C;
            bytes[234] = (byte)0xDB;
            bytes[235] = (byte)0x88;
            bytes[236] = (byte)0xF4;
            bytes[237] = (byte)0xC0;
            bytes[238] = (byte)0x85;
            bytes[239] = (byte)0xF7;
            bytes[240] = (byte)0xC2;
            bytes[241] = (byte)0x7B;
            bytes[242] = (byte)0xCE;
            bytes[243] = (byte)0xE1;
            bytes[244] = (byte)0xDE;
            bytes[245] = (byte)0x7B;
            bytes[246] = (byte)0x94;
            bytes[247] = (byte)0x88;
            bytes[248] = (byte)0x70;
            bytes[249] = (byte)0x11;
            bytes[250] = (byte)0x18;
            // Index 251 is never assigned, so it keeps the 0 that every element of a new byte
            // array starts with. It is still one of the 437 IDAT data bytes and is included in the
            // CRC at 594 to 597. Moving assignments around such a gap would shift the rest of the
            // stream.
            bytes[252] = (byte)0xB1;
            bytes[253] = (byte)0x4C;
            bytes[254] = (byte)0x2B;
            bytes[255] = (byte)0x19;
            bytes[256] = (byte)0x4;
            bytes[257] = (byte)0x32;
            bytes[258] = (byte)0xEA;
            bytes[259] = (byte)0xF6;
            bytes[260] = (byte)0xE4;
            bytes[261] = (byte)0xA0;
            bytes[262] = (byte)0x54;
            bytes[263] = (byte)0x96;
            bytes[264] = (byte)0x4E;
            bytes[265] = (byte)0x61;
            bytes[266] = (byte)0x59;
            bytes[267] = (byte)0x3A;
            bytes[268] = (byte)0x85;
            bytes[269] = (byte)0x65;
            bytes[270] = (byte)0x39;
            bytes[271] = (byte)0x28;
            bytes[272] = (byte)0x95;
            bytes[273] = (byte)0x65;
            bytes[274] = (byte)0xD4;
            bytes[275] = (byte)0xED;
            bytes[276] = (byte)0x49;
            bytes[277] = (byte)0x32;
            bytes[278] = (byte)0x8;
            bytes[279] = (byte)0x64;
            bytes[280] = (byte)0xF6;
            bytes[281] = (byte)0x2F;
            bytes[282] = (byte)0x80;
            bytes[283] = (byte)0x12;
            bytes[284] = (byte)0x91;
            bytes[285] = (byte)0xBC;
            bytes[286] = (byte)0x89;
            bytes[287] = (byte)0xF7;
            bytes[288] = (byte)0x7B;
            bytes[289] = (byte)0xF2;
            bytes[290] = (byte)0x6E;
            bytes[291] = (byte)0xEB;
            bytes[292] = (byte)0x31;
            bytes[293] = (byte)0xC7;
            bytes[294] = (byte)0x49;
            bytes[295] = (byte)0xC4;
            bytes[296] = (byte)0xE6;
            bytes[297] = (byte)0x4E;
            bytes[298] = (byte)0xB;
            bytes[299] = (byte)0x95;
            bytes[300] = (byte)0xA4;
            // Index 301 is skipped as well and therefore holds the default 0 inside the compressed
            // data.
            bytes[302] = (byte)0x88;
            bytes[303] = (byte)0x36;
            bytes[304] = (byte)0xF0;
            bytes[305] = (byte)0x1D;
            bytes[306] = (byte)0x97;
            bytes[307] = (byte)0x1B;
            bytes[308] = (byte)0xDA;
            bytes[309] = (byte)0xE2;
            bytes[310] = (byte)0x8E;
            bytes[311] = (byte)0xD7;
            bytes[312] = (byte)0xC6;
            bytes[313] = (byte)0xDC;
            bytes[314] = (byte)0x68;
            bytes[315] = (byte)0x28;
            // Index 316 has no assignment and holds 0. It lies inside the IDAT data, so the length
            // and CRC both account for that zero.
            bytes[317] = (byte)0x53;
            bytes[318] = (byte)0xCD;
            bytes[319] = (byte)0x8;
            bytes[320] = (byte)0xC4;
            bytes[321] = (byte)0xFB;
            bytes[322] = (byte)0x3D;
            bytes[323] = (byte)0xD9;
            bytes[324] = (byte)0xBB;
            bytes[325] = (byte)0xBF;
            bytes[326] = (byte)0xC5;
            bytes[327] = (byte)0xE6;
            bytes[328] = (byte)0x4E;
            bytes[329] = (byte)0xB;
            bytes[330] = (byte)0x5D;
            bytes[331] = (byte)0x2C;
            bytes[332] = (byte)0x32;
            bytes[333] = (byte)0x3F;
            bytes[334] = (byte)0x9A;
            bytes[335] = (byte)0xD2;
            bytes[336] = (byte)0x9A;
            bytes[337] = (byte)0xE4;
            bytes[338] = (byte)0xE4;
            bytes[339] = (byte)0x4;
            bytes[340] = (byte)0xDF;
            bytes[341] = (byte)0x71;
            bytes[342] = (byte)0x69;
            bytes[343] = (byte)0xEE;
            bytes[344] = (byte)0x7A;
            bytes[345] = (byte)0x98;
            bytes[346] = (byte)0x1B;
            bytes[347] = (byte)0xD;
            bytes[348] = (byte)0x95;
            bytes[349] = (byte)0xB;
            bytes[350] = (byte)0x24;
            bytes[351] = (byte)0x83;
            bytes[352] = (byte)0x40;
            bytes[353] = (byte)0xDE;
            bytes[354] = (byte)0xDE;
            bytes[355] = (byte)0xBC;
            bytes[356] = (byte)0x75;
            bytes[357] = (byte)0x2E;
            bytes[358] = (byte)0x39;
            bytes[359] = (byte)0x17;
            bytes[360] = (byte)0x51;
            bytes[361] = (byte)0x8A;
            bytes[362] = (byte)0x64;
            bytes[363] = (byte)0x38;
            bytes[364] = (byte)0xE4;
            bytes[365] = (byte)0xBD;
            bytes[366] = (byte)0xBB;
            bytes[367] = (byte)0xCD;
            bytes[368] = (byte)0xDD;
            bytes[369] = (byte)0x6F;
            bytes[370] = (byte)0x1F;
            bytes[371] = (byte)0xD1;
            bytes[372] = (byte)0xD7;
            bytes[373] = (byte)0x6D;
            bytes[374] = (byte)0x65;
            // Indices 375 and, three lines below, 379 are skipped, so both hold 0. Together with
            // 251, 301 and 316 that makes five zero bytes in this payload that come only from
            // array initialization.
            bytes[376] = (byte)0x44;
            bytes[377] = (byte)0x87;
            bytes[378] = (byte)0x47;
            bytes[380] = (byte)0xB;
            bytes[381] = (byte)0xC9;
            bytes[382] = (byte)0x13;
            bytes[383] = (byte)0xE8;
            bytes[384] = (byte)0x62;
            bytes[385] = (byte)0x91;
            bytes[386] = (byte)0xE3;
            bytes[387] = (byte)0x24;
            bytes[388] = (byte)0xCA;
            bytes[389] = (byte)0x39;
            bytes[390] = (byte)0x4A;
            bytes[391] = (byte)0x44;
            bytes[392] = (byte)0xF8;
            bytes[393] = (byte)0x50;
            bytes[394] = (byte)0x2A;
            bytes[395] = (byte)0xCB;
            bytes[396] = (byte)0xEA;
            bytes[397] = (byte)0xCB;
            bytes[398] = (byte)0xE7;
            bytes[399] = (byte)0x18;
            bytes[400] = (byte)0x85;
            bytes[401] = (byte)0x2;
            bytes[402] = (byte)0xE3;
            bytes[403] = (byte)0xCF;
            bytes[404] = (byte)0x5F;
            bytes[405] = (byte)0x17;
            bytes[406] = (byte)0xA;
            bytes[407] = (byte)0x5C;
            bytes[408] = (byte)0x5A;
            bytes[409] = (byte)0x5B;
            bytes[410] = (byte)0x25;
            bytes[411] = (byte)0x19;
            bytes[412] = (byte)0xE;
            bytes[413] = (byte)0xF9;
            bytes[414] = (byte)0xF2;
            bytes[415] = (byte)0xF4;
            bytes[416] = (byte)0x19;
            bytes[417] = (byte)0xEB;
            bytes[418] = (byte)0x3F;
            bytes[419] = (byte)0xBE;
            bytes[420] = (byte)0x2B;
            bytes[421] = (byte)0x13;
            bytes[422] = (byte)0xA0;
            bytes[423] = (byte)0x1F;
            bytes[424] = (byte)0x8F;
            bytes[425] = (byte)0xB9;
            bytes[426] = (byte)0x1D;
            bytes[427] = (byte)0xC5;
            bytes[428] = (byte)0x90;
            bytes[429] = (byte)0x66;
            bytes[430] = (byte)0x4B;
            bytes[431] = (byte)0xBB;
            bytes[432] = (byte)0xDA;
            bytes[433] = (byte)0x7A;
            bytes[434] = (byte)0x71;
            bytes[435] = (byte)0x26;
            bytes[436] = (byte)0x39;
            // The payload bytes carry no meaning one by one; they are compressed, filtered
            // scanlines. What must hold is that they fill indices 157 to 593 contiguously, so that
            // the length field and CRC describe them exactly.
            bytes[437] = (byte)0x74;
            bytes[438] = (byte)0xB7;
            bytes[439] = (byte)0x11;
            bytes[440] = (byte)0x11;
            bytes[441] = (byte)0x54;
            bytes[442] = (byte)0x14;
            bytes[443] = (byte)0xD3;
            bytes[444] = (byte)0x8F;
            bytes[445] = (byte)0xC7;
            bytes[446] = (byte)0xAC;
            bytes[447] = (byte)0x4F;
            bytes[448] = (byte)0xCE;
            bytes[449] = (byte)0xF8;
            bytes[450] = (byte)0x5F;
            bytes[451] = (byte)0xF8;
            bytes[452] = (byte)0x63;
            bytes[453] = (byte)0x32;
            bytes[454] = (byte)0x81;
            bytes[455] = (byte)0x9;
            bytes[456] = (byte)0xB0;
            bytes[457] = (byte)0x62;
            bytes[458] = (byte)0x2E;
            bytes[459] = (byte)0x21;
            bytes[460] = (byte)0x96;
            bytes[461] = (byte)0x89;
            bytes[462] = (byte)0x9A;
            bytes[463] = (byte)0x71;
            bytes[464] = (byte)0x5A;
            bytes[465] = (byte)0x4;
            bytes[466] = (byte)0xB1;
            bytes[467] = (byte)0x4C;
            bytes[468] = (byte)0x56;
            bytes[469] = (byte)0xCC;
            bytes[470] = (byte)0xA5;
            bytes[471] = (byte)0xE9;
            bytes[472] = (byte)0xE;
            bytes[473] = (byte)0x46;
            bytes[474] = (byte)0xDD;
            bytes[475] = (byte)0xEC;
            bytes[476] = (byte)0x84;
            bytes[477] = (byte)0xCD;
            bytes[478] = (byte)0x37;
            bytes[479] = (byte)0xAF;
            bytes[480] = (byte)0xE7;
            bytes[481] = (byte)0x62;
            bytes[482] = (byte)0x66;
            bytes[483] = (byte)0x9C;
            bytes[484] = (byte)0xE9;
            bytes[485] = (byte)0xBA;
            bytes[486] = (byte)0xF7;
            bytes[487] = (byte)0xE0;
            bytes[488] = (byte)0x11;
            bytes[489] = (byte)0xCD;
            bytes[490] = (byte)0x5D;
            bytes[491] = (byte)0x8F;
            bytes[492] = (byte)0xCB;
            bytes[493] = (byte)0xF7;
            bytes[494] = (byte)0x1A;
            bytes[495] = (byte)0xD9;
            bytes[496] = (byte)0x15;
            bytes[497] = (byte)0xAC;
            bytes[498] = (byte)0x5A;
            bytes[499] = (byte)0x95;
            bytes[500] = (byte)0x8A;
            bytes[501] = (byte)0xB6;
            bytes[502] = (byte)0x48;
            bytes[503] = (byte)0xC3;
            bytes[504] = (byte)0xF0;
            bytes[505] = (byte)0x34;
            bytes[506] = (byte)0x79;
            bytes[507] = (byte)0xEE;
            bytes[508] = (byte)0x9D;
            bytes[509] = (byte)0x86;
            bytes[510] = (byte)0x21;
            bytes[511] = (byte)0x15;
            bytes[512] = (byte)0x6D;
            bytes[513] = (byte)0x61;
            bytes[514] = (byte)0xD5;
            bytes[515] = (byte)0xAA;
            bytes[516] = (byte)0xD3;
            bytes[517] = (byte)0x28;
            bytes[518] = (byte)0x8B;
            bytes[519] = (byte)0x6D;
            bytes[520] = (byte)0xAB;
            bytes[521] = (byte)0xBA;
            bytes[522] = (byte)0xD7;
            bytes[523] = (byte)0xC6;
            bytes[524] = (byte)0x77;
            bytes[525] = (byte)0x5C;
            bytes[526] = (byte)0xD2;
            bytes[527] = (byte)0x30;
            bytes[528] = (byte)0xCC;
            bytes[529] = (byte)0x84;
            bytes[530] = (byte)0xD2;
            bytes[531] = (byte)0xF4;
            bytes[532] = (byte)0x54;
            bytes[533] = (byte)0xA5;
            bytes[534] = (byte)0x61;
            bytes[535] = (byte)0x88;
            bytes[536] = (byte)0xEF;
            bytes[537] = (byte)0xB8;
            bytes[538] = (byte)0xD4;
            bytes[539] = (byte)0xBD;
            bytes[540] = (byte)0x36;
            bytes[541] = (byte)0x62;
            bytes[542] = (byte)0xDB;
            bytes[543] = (byte)0xEA;
            bytes[544] = (byte)0xDF;
            bytes[545] = (byte)0x51;
            bytes[546] = (byte)0xFE;
            bytes[547] = (byte)0xF9;
            bytes[548] = (byte)0x2B;
            bytes[549] = (byte)0x9B;
            bytes[550] = (byte)0xF9;
            bytes[551] = (byte)0xDA;
            bytes[552] = (byte)0x15;
            bytes[553] = (byte)0x7C;
            bytes[554] = (byte)0xC7;
            bytes[555] = (byte)0xA5;
            bytes[556] = (byte)0xA2;
            bytes[557] = (byte)0x2D;
            bytes[558] = (byte)0xEA;
            bytes[559] = (byte)0xE7;
            bytes[560] = (byte)0x45;
            bytes[561] = (byte)0x39;
            bytes[562] = (byte)0x4F;
            bytes[563] = (byte)0x5B;
            bytes[564] = (byte)0x10;
            bytes[565] = (byte)0x48;
            bytes[566] = (byte)0x74;
            bytes[567] = (byte)0x78;
            bytes[568] = (byte)0xC4;
            bytes[569] = (byte)0xA7;
            bytes[570] = (byte)0x87;
            bytes[571] = (byte)0x4F;
            bytes[572] = (byte)0xE8;
            bytes[573] = (byte)0xC7;
            bytes[574] = (byte)0x63;
            bytes[575] = (byte)0x26;
            bytes[576] = (byte)0x4B;
            bytes[577] = (byte)0x5E;
            bytes[578] = (byte)0xEB;
            bytes[579] = (byte)0xBC;
            bytes[580] = (byte)0xC2;
            bytes[581] = (byte)0xAA;
            bytes[582] = (byte)0x55;
            bytes[583] = (byte)0x73;
            bytes[584] = (byte)0xE7;
            bytes[585] = (byte)0xBF;
            bytes[586] = (byte)0x4;
            bytes[587] = (byte)0x2E;
            bytes[588] = (byte)0x82;
            bytes[589] = (byte)0xDF;
            bytes[590] = (byte)0xB2;
            bytes[591] = (byte)0x49;
            bytes[592] = (byte)0xEF;
            // Index 593 is the last payload byte, since 157 + 437 - 1 = 593. The four bytes ending
            // here, 590 to 593, are the zlib stream's Adler-32 trailer, separate from the chunk
            // CRC that follows.
            bytes[593] = (byte)0xC0;

        // The IDAT CRC covers indices 153 to 593: the four type bytes and all 437 data bytes, 441
        // in total, including the zero bytes left at skipped indices.
        bytes[594] = (byte)72; //IDAT CRC
        bytes[595] = (byte)-61;
        bytes[596] = (byte)123;
        bytes[597] = (byte)40;

        // IEND chunk
        bytes[598] = (byte)0x0;
        bytes[599] = (byte)0x0;
        bytes[600] = (byte)0x0;
        bytes[601] = (byte)0x0;
        // IEND has length 0 and no data; it must be the last chunk. Its type occupies 602 to 605
        // and its CRC 606 to 609, the last element of the 610-byte array.
        bytes[602] =  (byte)0x49;  //I
        bytes[603] = (byte)0x45; //E
        bytes[604] = (byte)0x4E; //N
        bytes[605] = (byte)0x44; //D

        // With no data, the IEND CRC depends only on 'I','E','N','D'. That is why these four bytes
        // are identical in all three factories and never need recomputing.
        bytes[606] = (byte)-82; //IEND CRC
        bytes[607] = (byte)66;
        bytes[608] = (byte)96;
        bytes[609] = (byte)-126;

        // Returns the filled array. The method keeps no reference of its own, so in the shown code
        // only the field BYTES_ERROR stores it.
        return bytes;
    }

    /**
     * Builds the info icon with the same 610-byte layout as createBytesError. Every chunk before
     * IDAT matches byte for byte except the tIME minute, second and CRC. The IDAT length is again
     * 437, so apart from tIME only the IDAT payload and its CRC differ.
     */
    static byte[] createBytesInfo() {
        // Same total as the error icon, because every chunk has the same length: IEND again starts
        // at 598, and 598 + 12 = 610.
        byte[] bytes = new byte[610];

        // PNG signature
        bytes[0] = (byte)0x89;
        bytes[1] = (byte)0x50; //PNG
        bytes[2] = (byte)0x4e;
        bytes[3] = (byte)0x47;
        bytes[4] = (byte)0x0d;
        bytes[5] = (byte)0x0a;
        bytes[6] = (byte)0x1a;
        bytes[7] = (byte)0x0a;

        // IHDR chunk
        bytes[8] = (byte)0;
        bytes[9] = (byte)0;
        bytes[10] = (byte)0;
        bytes[11] = (byte)13;
        bytes[12] = (byte)0x49; //I
        bytes[13] = (byte)0x48; //H
        bytes[14] = (byte)0x44; //D
        bytes[15] = (byte)0x52; //R

            // IHDR chunk data
        bytes[16] = (byte)0;
        bytes[17] = (byte)0;
        bytes[18] = (byte)0;
        bytes[19] = (byte)16;
        bytes[20] = (byte)0;
        bytes[21] = (byte)0;
        bytes[22] = (byte)0;
        bytes[23] = (byte)16;
        bytes[24] = (byte)8;
        bytes[25] = (byte)6;
        bytes[26] = (byte)0;
        bytes[27] = (byte)0;
        bytes[28] = (byte)0;

        // These IHDR CRC bytes equal those in the other two factories because the type and data
        // they cover, indices 12 to 28, are the same. If the dimensions changed in one factory,
        // only that factory's CRC would need recomputing.
        bytes[29] = (byte)31; //IHDR CRC
        bytes[30] = (byte)-13;
        bytes[31] = (byte)-1;
        bytes[32] = (byte)97;

        // sRGB chunk
        bytes[33] = (byte)0;
        bytes[34] = (byte)0;
        bytes[35] = (byte)0;
        bytes[36] = (byte)1;

            // sRGB chunk type
        bytes[37] = (byte)0x73; //s
        bytes[38] = (byte)0x52; //R
        bytes[39] = (byte)0x47; //G
        bytes[40] = (byte)0x42; //B

        bytes[41] = (byte)0x00;

        bytes[42] = (byte)-82; //sRGB CRC
        bytes[43] = (byte)-50;
        bytes[44] = (byte)28;
        bytes[45] = (byte)-23;

        // bKGD chunk
        bytes[46] = (byte)0;
        bytes[47] = (byte)0;
        bytes[48] = (byte)0;
        bytes[49] = (byte)6;

            // bKGD chunk type
        bytes[50] = (byte)0x62; //b
        bytes[51] = (byte)0x4b; //K
        bytes[52] = (byte)0x47; //G
        bytes[53] = (byte)0x44; //D

            bytes[54] = (byte)0x00;
            bytes[55] = (byte)-1;
            bytes[56] = (byte)0x00;
            bytes[57] = (byte)-1;
            bytes[58] = (byte)0x00;
            bytes[59] = (byte)-1;

        bytes[60] = (byte)-96; //bKGD CRC
        bytes[61] = (byte)-67;
        bytes[62] = (byte)-89;
        bytes[63] = (byte)-109;

        // pHYs chunk
        bytes[64] = (byte)0;
        bytes[65] = (byte)0;
        bytes[66] = (byte)0;
        bytes[67] = (byte)9;

            // pHYs chunk type
        bytes[68] = (byte)0x70; //p
        bytes[69] = (byte)0x48; //H
        bytes[70] = (byte)0x59; //Y
        bytes[71] = (byte)0x73; //s

        bytes[72] = /* X axis pixels per unit */ (byte)0;
        bytes[73] = (byte)0;
        bytes[74] = (byte)11;
        bytes[75] = (byte)19;

        bytes[76] = /* Y axis pixels per unit */ (byte)0;
        bytes[77] = (byte)0;
        bytes[78] = (byte)11;
        bytes[79] = (byte)19;

        // The unit byte, the densities and the pHYs CRC all repeat the error icon's values, so the
        // arithmetic of 2835 pixels per metre applies unchanged.
        bytes[80] = (byte)0x01;

        bytes[81] = (byte)0; //pHYs CRC
        bytes[82] = (byte)-102;
        bytes[83] = (byte)-100;
        bytes[84] = (byte)24;

        // tIME chunk
        bytes[85] = (byte)0;
        bytes[86] = (byte)0;
        bytes[87] = (byte)0;
        bytes[88] = (byte)7;

            // tIME chunk type
        bytes[89] = (byte)0x74; //t
        bytes[90] = (byte)0x49; //I
        bytes[91] = (byte)0x4D; //M
        bytes[92] = (byte)0x45; //E

            bytes[93] = (byte)7; //year
            bytes[94] = (byte)-37;

            bytes[95] = (byte)7; //month

            bytes[96] = (byte)25; //day

            bytes[97] = (byte)9; //hour

            // Only the minute and second differ from the error icon's time data; the year, month,
            // day and hour bytes are the same values.
            bytes[98] = (byte)29; //minute

            bytes[99] = (byte)38; //second

        // Because two time bytes differ, this CRC differs from the error icon's tIME CRC, though
        // the chunk type and length are the same.
        bytes[100] = (byte)9; //tIME CRC
        bytes[101] = (byte)-84;
        bytes[102] = (byte)80;
        bytes[103] = (byte)39;

        // iTXt chunk
        bytes[104] = (byte)0;
        bytes[105] = (byte)0;
        bytes[106] = (byte)0;
        bytes[107] = (byte)33;

            // iTXt chunk type
        bytes[108] = (byte)0x69; //i
        bytes[109] = (byte)0x54; //T
        bytes[110] = (byte)0x58; //X
        bytes[111] = (byte)0x74; //t

        // The iTXt keyword, separators and text repeat the error icon's bytes exactly, which is
        // why the CRC at 145 to 148 carries the same four values.
        bytes[112] = (byte)0x43;//C
        bytes[113] = (byte)0x6F;//o
        bytes[114] = (byte)0x6D;//m
        bytes[115] = (byte)0x6D;//m
        bytes[116] = (byte)0x65;//e
        bytes[117] = (byte)0x6E;//n
        bytes[118] = (byte)0x74;//t

        bytes[119] = (byte)0x00;

        bytes[120] = (byte)0x00;
        bytes[121] = (byte)0x00;
        bytes[122] = (byte)0x00;
        bytes[123] = (byte)0x00;

        bytes[124] = (byte)0x43;//C
        bytes[125] = (byte)0x72;//r
        bytes[126] = (byte)0x65;//e
        bytes[127] = (byte)0x61;//a
        bytes[128] = (byte)0x74;//t
        bytes[129] = (byte)0x65;//e
        bytes[130] = (byte)0x64;//d
        bytes[131] = (byte)0x20;//
        bytes[132] = (byte)0x77;//w
        bytes[133] = (byte)0x69;//i
        bytes[134] = (byte)0x74;//t
        bytes[135] = (byte)0x68;//h
        bytes[136] = (byte)0x20;//
        bytes[137] = (byte)0x54;//T
        bytes[138] = (byte)0x68;//h
        bytes[139] = (byte)0x65;//e
        bytes[140] = (byte)0x20;//
        bytes[141] = (byte)0x47;//G
        bytes[142] = (byte)0x49;//I
        bytes[143] = (byte)0x4D;//M
        bytes[144] = (byte)0x50;//P

        bytes[145] = (byte)0x6D; //iTXt CRC
        bytes[146] = (byte)-80;
        bytes[147] = (byte)-105;
        bytes[148] = (byte)0;

        // IDAT chunk
        bytes[149] = (byte)0x0;
        bytes[150] = (byte)0x0;
        bytes[151] = (byte)0x1;
        // (byte)-75 again gives 1 * 256 + 181 = 437, the same as the error icon, so the payload
        // spans 157 to 593 once more, although the compressed bytes themselves differ.
        bytes[152] = (byte)-75;

            // IDAT chunk type
        bytes[153] = (byte)0x49; // I
        bytes[154] = (byte)0x44; // D
        bytes[155] = (byte)0x41; // A
        bytes[156] = (byte)0x54; // T

            // The zlib header bytes are identical to those in the other icons, so the
            // multiple-of-31 check, 14539 = 31 * 469, holds here too.
            bytes[157] = (byte)0x38; // Compression method: Deflate, Max window size: 2048
            bytes[158] = (byte)0xCB; // Flags:
                                               //   FCHECK: 11
                                               //   FDICT: false
                                               //   FLEVEL: slowest
            bytes[159] = (byte)0xA5;
            bytes[160] = (byte)0x93;
            bytes[161] = (byte)0xBF;
            bytes[162] = (byte)0x6E;
            bytes[163] = (byte)0xDA;
            bytes[164] = (byte)0x50;
            bytes[165] = (byte)0x18;
            bytes[166] = (byte)0xC5;
            bytes[167] = (byte)0x7F;
            bytes[168] = (byte)0x76;
            bytes[169] = (byte)0xB2;
            bytes[170] = (byte)0x76;
            // Index 171 has no assignment, so it keeps the default 0 between the writes to 170 and
            // 172. It still counts toward the 437 data bytes covered by the length field.
            bytes[172] = (byte)0x1;
            bytes[173] = (byte)0x3;
            bytes[174] = (byte)0xBE;
            bytes[175] = (byte)0x88;
            bytes[176] = (byte)0x3F;
            bytes[177] = (byte)0x93;
            bytes[178] = (byte)0x8B;
            bytes[179] = (byte)0x55;
            bytes[180] = (byte)0x25;
            bytes[181] = (byte)0x20;
            bytes[182] = (byte)0x1E;
            bytes[183] = (byte)0x20;
            bytes[184] = (byte)0x52;
            bytes[185] = (byte)0x9B;
            bytes[186] = (byte)0x64;
            bytes[187] = (byte)0x6D;
            bytes[188] = (byte)0xDF;
            bytes[189] = (byte)0x81;
            bytes[190] = (byte)0xA1;
            bytes[191] = (byte)0x49;
            bytes[192] = (byte)0x9E;
            bytes[193] = (byte)0x7;
            bytes[194] = (byte)0xDA;
            bytes[195] = (byte)0x81;
            bytes[196] = (byte)0x77;
            bytes[197] = (byte)0x48;
            bytes[198] = (byte)0xD6;
            bytes[199] = (byte)0x36;
            bytes[200] = (byte)0xD;
            bytes[201] = (byte)0xBC;
            bytes[202] = (byte)0x80;
            bytes[203] = (byte)0xA5;
            bytes[204] = (byte)0xBA;
            bytes[205] = (byte)0x6A;
            bytes[206] = (byte)0xD;
            bytes[207] = (byte)0x4C;
            bytes[208] = (byte)0x81;
            bytes[209] = (byte)0x1B;
            bytes[210] = (byte)0x5F;
            bytes[211] = (byte)0x33;
            bytes[212] = (byte)0xD4;
            bytes[213] = (byte)0x81;
            bytes[214] = (byte)0xA5;
            bytes[215] = (byte)0x2B;
            bytes[216] = (byte)0xF1;
            bytes[217] = (byte)0xCD;
            bytes[218] = (byte)0x52;
            bytes[219] = (byte)0x4C;
            bytes[220] = (byte)0x8C;
            bytes[221] = (byte)0xDB;
            bytes[222] = (byte)0xAA;
            bytes[223] = (byte)0x6A;
            bytes[224] = (byte)0xCF;
            bytes[225] = (byte)0x74;
            bytes[226] = (byte)0x75;
            bytes[227] = (byte)0x75;
            bytes[228] = (byte)0xCE;
            bytes[229] = (byte)0xEF;
            bytes[230] = (byte)0x7E;
            bytes[231] = (byte)0xD2;
            bytes[232] = (byte)0x77;
            bytes[233] = (byte)0xAE;
            bytes[234] = (byte)0xB1;
            bytes[235] = (byte)0x5E;
            bytes[236] = (byte)0xAF;
            bytes[237] = (byte)0xF9;
            bytes[238] = (byte)0x1F;
            bytes[239] = (byte)0xED;
            bytes[240] = (byte)0xEF;
            bytes[241] = (byte)0x5E;
            bytes[242] = (byte)0xB8;
            bytes[243] = (byte)0x33;
            bytes[244] = (byte)0x57;
            bytes[245] = (byte)0xCB;
            bytes[246] = (byte)0x48;
            bytes[247] = (byte)0x32;
            bytes[248] = (byte)0x59;
            bytes[249] = (byte)0x8C;
            bytes[250] = (byte)0x9;
            bytes[251] = (byte)0xA2;
            // Index 252 is skipped and holds 0; the write to 251 and the write to 253 sit on
            // either side of it.
            bytes[253] = (byte)0x80;
            bytes[254] = (byte)0x4A;
            bytes[255] = (byte)0xB1;
            bytes[256] = (byte)0xC2;
            bytes[257] = (byte)0xF3;
            bytes[258] = (byte)0x72;
            bytes[259] = (byte)0x93;
            bytes[260] = (byte)0x6A;
            bytes[261] = (byte)0xB1;
            bytes[262] = (byte)0x4A;
            bytes[263] = (byte)0xA7;
            bytes[264] = (byte)0xDE;
            bytes[265] = (byte)0x31;
            bytes[266] = (byte)0x9E;
            bytes[267] = (byte)0xFA;
            bytes[268] = (byte)0x8D;
            bytes[269] = (byte)0xA7;
            bytes[270] = (byte)0x13;
            bytes[271] = (byte)0xC;
            bytes[272] = (byte)0xC7;
            bytes[273] = (byte)0x37;
            bytes[274] = (byte)0x7A;
            bytes[275] = (byte)0xF8;
            bytes[276] = (byte)0x6D;
            bytes[277] = (byte)0x48;
            bytes[278] = (byte)0xAB;
            bytes[279] = (byte)0xD6;
            bytes[280] = (byte)0xC6;
            bytes[281] = (byte)0xA9;
            bytes[282] = (byte)0x38;
            bytes[283] = (byte)0x88;
            bytes[284] = (byte)0xBC;
            // Index 285 is skipped and stays 0, part of the payload that the CRC at 594 to 597
            // covers.
            bytes[286] = (byte)0x40;
            bytes[287] = (byte)0xAD;
            bytes[288] = (byte)0x14;
            bytes[289] = (byte)0x7E;
            bytes[290] = (byte)0xE0;
            bytes[291] = (byte)0xE3;
            bytes[292] = (byte)0xC9;
            bytes[293] = (byte)0xCF;
            bytes[294] = (byte)0x1C;
            bytes[295] = (byte)0x35;
            bytes[296] = (byte)0x8F;
            bytes[297] = (byte)0x78;
            bytes[298] = (byte)0xE9;
            bytes[299] = (byte)0xBC;
            bytes[300] = (byte)0x32;
            bytes[301] = (byte)0x32;
            bytes[302] = (byte)0x80;
            bytes[303] = (byte)0x1B;
            bytes[304] = (byte)0xFF;
            bytes[305] = (byte)0x93;
            bytes[306] = (byte)0x96;
            bytes[307] = (byte)0x91;
            bytes[308] = (byte)0xE4;
            bytes[309] = (byte)0xE4;
            bytes[310] = (byte)0xE0;
            bytes[311] = (byte)0x14;
            bytes[312] = (byte)0x2B;
            bytes[313] = (byte)0x67;
            bytes[314] = (byte)0xF1;
            bytes[315] = (byte)0xA0;
            bytes[316] = (byte)0x1F;
            bytes[317] = (byte)0xD2;
            bytes[318] = (byte)0xA3;
            bytes[319] = (byte)0x9A;
            bytes[320] = (byte)0xFB;
            bytes[321] = (byte)0xA8;
            bytes[322] = (byte)0x95;
            bytes[323] = (byte)0xE2;
            bytes[324] = (byte)0xE3;
            bytes[325] = (byte)0x97;
            bytes[326] = (byte)0xF;
            bytes[327] = (byte)0x54;
            bytes[328] = (byte)0x8B;
            bytes[329] = (byte)0xD5;
            bytes[330] = (byte)0x4;
            bytes[331] = (byte)0x62;
            bytes[332] = (byte)0x6E;
            bytes[333] = (byte)0xC6;
            bytes[334] = (byte)0x1E;
            bytes[335] = (byte)0xF9;
            bytes[336] = (byte)0xA3;
            bytes[337] = (byte)0x4C;
            bytes[338] = (byte)0xF8;
            bytes[339] = (byte)0x62;
            bytes[340] = (byte)0x70;
            bytes[341] = (byte)0xCE;
            bytes[342] = (byte)0xC5;
            bytes[343] = (byte)0xE0;
            bytes[344] = (byte)0x1C;
            bytes[345] = (byte)0x80;
            bytes[346] = (byte)0x75;
            bytes[347] = (byte)0xBC;
            bytes[348] = (byte)0xC6;
            bytes[349] = (byte)0xCA;
            bytes[350] = (byte)0x59;
            bytes[351] = (byte)0x9C;
            bytes[352] = (byte)0x1C;
            bytes[353] = (byte)0x9C;
            bytes[354] = (byte)0x32;
            bytes[355] = (byte)0xF2;
            bytes[356] = (byte)0x47;
            bytes[357] = (byte)0xB8;
            bytes[358] = (byte)0x33;
            bytes[359] = (byte)0x57;
            bytes[360] = (byte)0x27;
            // Index 361 is likewise left unassigned and holds 0.
            bytes[362] = (byte)0x19;
            bytes[363] = (byte)0x49;
            bytes[364] = (byte)0x5A;
            bytes[365] = (byte)0xB5;
            bytes[366] = (byte)0xF6;
            bytes[367] = (byte)0x2F;
            bytes[368] = (byte)0x5F;
            bytes[369] = (byte)0xDE;
            bytes[370] = (byte)0x95;
            bytes[371] = (byte)0x95;
            bytes[372] = (byte)0xB3;
            bytes[373] = (byte)0x68;
            bytes[374] = (byte)0xD5;
            bytes[375] = (byte)0xDA;
            bytes[376] = (byte)0xC8;
            bytes[377] = (byte)0x48;
            bytes[378] = (byte)0x92;
            // Index 379 is skipped, the last such gap in this payload. The five skipped positions
            // here are 171, 252, 285, 361 and 379, all zero through array initialization.
            bytes[380] = (byte)0xC6;
            bytes[381] = (byte)0xA1;
            bytes[382] = (byte)0x8F;
            bytes[383] = (byte)0x53;
            bytes[384] = (byte)0x71;
            bytes[385] = (byte)0xD0;
            bytes[386] = (byte)0x5A;
            bytes[387] = (byte)0xB3;
            bytes[388] = (byte)0x67;
            bytes[389] = (byte)0xEC;
            bytes[390] = (byte)0x25;
            bytes[391] = (byte)0xE6;
            bytes[392] = (byte)0x5E;
            bytes[393] = (byte)0xB7;
            bytes[394] = (byte)0x4F;
            bytes[395] = (byte)0xAF;
            bytes[396] = (byte)0xDB;
            bytes[397] = (byte)0xCF;
            bytes[398] = (byte)0x40;
            bytes[399] = (byte)0x9A;
            bytes[400] = (byte)0xA2;
            bytes[401] = (byte)0xC9;
            bytes[402] = (byte)0x38;
            bytes[403] = (byte)0xF4;
            bytes[404] = (byte)0xB7;
            bytes[405] = (byte)0x5B;
            bytes[406] = (byte)0x50;
            bytes[407] = (byte)0xF7;
            bytes[408] = (byte)0xA;
            bytes[409] = (byte)0x2B;
            bytes[410] = (byte)0x67;
            bytes[411] = (byte)0x11;
            bytes[412] = (byte)0x13;
            bytes[413] = (byte)0x83;
            bytes[414] = (byte)0x6;
            bytes[415] = (byte)0x13;
            bytes[416] = (byte)0x93;
            bytes[417] = (byte)0xB3;
            bytes[418] = (byte)0xC1;
            bytes[419] = (byte)0xDB;
            bytes[420] = (byte)0x54;
            bytes[421] = (byte)0xA8;
            bytes[422] = (byte)0xD7;
            bytes[423] = (byte)0xED;
            bytes[424] = (byte)0xA3;
            bytes[425] = (byte)0xB5;
            bytes[426] = (byte)0x6;
            bytes[427] = (byte)0x40;
            bytes[428] = (byte)0xE4;
            bytes[429] = (byte)0x5;
            bytes[430] = (byte)0xEA;
            bytes[431] = (byte)0x5E;
            bytes[432] = (byte)0x6D;
            bytes[433] = (byte)0x27;
            bytes[434] = (byte)0xD8;
            bytes[435] = (byte)0x55;
            bytes[436] = (byte)0x4C;
            bytes[437] = (byte)0xCC;
            bytes[438] = (byte)0xBB;
            bytes[439] = (byte)0xEE;
            bytes[440] = (byte)0xFB;
            bytes[441] = (byte)0x54;
            bytes[442] = (byte)0x78;
            bytes[443] = (byte)0x73;
            bytes[444] = (byte)0x1F;
            bytes[445] = (byte)0x13;
            bytes[446] = (byte)0xA7;
            bytes[447] = (byte)0xBC;
            bytes[448] = (byte)0x26;
            bytes[449] = (byte)0x80;
            bytes[450] = (byte)0x28;
            bytes[451] = (byte)0x8;
            bytes[452] = (byte)0xEE;
            bytes[453] = (byte)0x96;
            bytes[454] = (byte)0x32;
            bytes[455] = (byte)0x3;
            bytes[456] = (byte)0xF9;
            bytes[457] = (byte)0x9D;
            bytes[458] = (byte)0xEE;
            bytes[459] = (byte)0x96;
            bytes[460] = (byte)0x12;
            bytes[461] = (byte)0x51;
            bytes[462] = (byte)0x10;
            bytes[463] = (byte)0x5B;
            bytes[464] = (byte)0x80;
            bytes[465] = (byte)0x5D;
            bytes[466] = (byte)0xB6;
            bytes[467] = (byte)0x99;
            bytes[468] = (byte)0x84;
            bytes[469] = (byte)0x93;
            bytes[470] = (byte)0xBF;
            bytes[471] = (byte)0x6E;
            bytes[472] = (byte)0xDF;
            bytes[473] = (byte)0x24;
            bytes[474] = (byte)0x9C;
            bytes[475] = (byte)0x60;
            bytes[476] = (byte)0x97;
            bytes[477] = (byte)0xED;
            bytes[478] = (byte)0x2D;
            bytes[479] = (byte)0xA0;
            bytes[480] = (byte)0x5E;
            bytes[481] = (byte)0x6A;
            bytes[482] = (byte)0xE0;
            bytes[483] = (byte)0xCD;
            bytes[484] = (byte)0x3D;
            bytes[485] = (byte)0xD4;
            bytes[486] = (byte)0x32;
            bytes[487] = (byte)0x48;
            bytes[488] = (byte)0x4C;
            bytes[489] = (byte)0x9B;
            bytes[490] = (byte)0xF5;
            bytes[491] = (byte)0xED;
            bytes[492] = (byte)0x9E;
            bytes[493] = (byte)0xD5;
            bytes[494] = (byte)0x32;
            bytes[495] = (byte)0xC0;
            bytes[496] = (byte)0x9B;
            bytes[497] = (byte)0x7B;
            bytes[498] = (byte)0xD4;
            bytes[499] = (byte)0x4B;
            bytes[500] = (byte)0x8D;
            bytes[501] = (byte)0x74;
            bytes[502] = (byte)0x91;
            bytes[503] = (byte)0xAE;
            bytes[504] = (byte)0xDC;
            bytes[505] = (byte)0x4B;
            bytes[506] = (byte)0x1D;
            bytes[507] = (byte)0xFD;
            bytes[508] = (byte)0x88;
            bytes[509] = (byte)0x38;
            bytes[510] = (byte)0x7E;
            bytes[511] = (byte)0x71;
            bytes[512] = (byte)0x8C;
            bytes[513] = (byte)0x95;
            bytes[514] = (byte)0x17;
            bytes[515] = (byte)0x18;
            bytes[516] = (byte)0x46;
            bytes[517] = (byte)0xAA;
            bytes[518] = (byte)0xB1;
            bytes[519] = (byte)0x68;
            bytes[520] = (byte)0xAD;
            bytes[521] = (byte)0x9;
            bytes[522] = (byte)0x57;
            bytes[523] = (byte)0x8A;
            bytes[524] = (byte)0xEB;
            bytes[525] = (byte)0xAF;
            bytes[526] = (byte)0xD7;
            bytes[527] = (byte)0x14;
            bytes[528] = (byte)0x9F;
            bytes[529] = (byte)0x15;
            bytes[530] = (byte)0x79;
            bytes[531] = (byte)0xDD;
            bytes[532] = (byte)0x79;
            bytes[533] = (byte)0x63;
            bytes[534] = (byte)0x64;
            bytes[535] = (byte)0xAA;
            bytes[536] = (byte)0x7C;
            bytes[537] = (byte)0xE5;
            bytes[538] = (byte)0x5E;
            bytes[539] = (byte)0x6A;
            bytes[540] = (byte)0xF7;
            bytes[541] = (byte)0xD6;
            bytes[542] = (byte)0xE5;
            bytes[543] = (byte)0xB0;
            bytes[544] = (byte)0x76;
            bytes[545] = (byte)0x88;
            bytes[546] = (byte)0x5D;
            bytes[547] = (byte)0xB6;
            bytes[548] = (byte)0xB1;
            bytes[549] = (byte)0x7E;
            bytes[550] = (byte)0x56;
            bytes[551] = (byte)0x39;
            bytes[552] = (byte)0x5C;
            bytes[553] = (byte)0x29;
            bytes[554] = (byte)0xA6;
            bytes[555] = (byte)0x8B;
            bytes[556] = (byte)0x29;
            bytes[557] = (byte)0xDE;
            bytes[558] = (byte)0xDC;
            bytes[559] = (byte)0xA3;
            bytes[560] = (byte)0xD3;
            bytes[561] = (byte)0xE8;
            bytes[562] = (byte)0x24;
            bytes[563] = (byte)0xE1;
            bytes[564] = (byte)0xC;
            bytes[565] = (byte)0x60;
            bytes[566] = (byte)0xD3;
            bytes[567] = (byte)0xCA;
            bytes[568] = (byte)0xD9;
            bytes[569] = (byte)0xF7;
            bytes[570] = (byte)0x5B;
            bytes[571] = (byte)0xA6;
            bytes[572] = (byte)0x8B;
            bytes[573] = (byte)0x69;
            bytes[574] = (byte)0xB2;
            bytes[575] = (byte)0x2A;
            bytes[576] = (byte)0x51;
            bytes[577] = (byte)0x10;
            bytes[578] = (byte)0xD8;
            bytes[579] = (byte)0x65;
            bytes[580] = (byte)0x9B;
            bytes[581] = (byte)0x7A;
            bytes[582] = (byte)0xA9;
            bytes[583] = (byte)0xF1;
            bytes[584] = (byte)0xE7;
            bytes[585] = (byte)0xCF;
            bytes[586] = (byte)0xF4;
            bytes[587] = (byte)0x2F;
            bytes[588] = (byte)0x7A;
            bytes[589] = (byte)0x4;
            bytes[590] = (byte)0x2E;
            bytes[591] = (byte)0xBB;
            bytes[592] = (byte)0xCF;
            // Index 593 closes the 437-byte payload, and the four bytes ending here are this
            // stream's Adler-32 trailer.
            bytes[593] = (byte)0x30;

        // This CRC covers indices 153 to 593 like the error icon's, but its value differs because
        // the payload differs. Any payload edit requires recomputing all four bytes.
        bytes[594] = (byte)97; //IDAT CRC
        bytes[595] = (byte)27;
        bytes[596] = (byte)-8;
        bytes[597] = (byte)-112;

        // IEND chunk
        bytes[598] = (byte)0x0;
        bytes[599] = (byte)0x0;
        bytes[600] = (byte)0x0;
        bytes[601] = (byte)0x0;
        // The IEND chunk sits at 598 to 609, exactly where the error icon puts it, because both
        // arrays have the same chunk lengths throughout.
        bytes[602] = (byte)0x49; // I
        bytes[603] = (byte)0x45; // E
        bytes[604] = (byte)0x4E; // N
        bytes[605] = (byte)0x44; // D

        // These CRC bytes are the same constant as in the other factories, since IEND carries no
        // data.
        bytes[606] = (byte)-82; //IEND CRC
        bytes[607] = (byte)66;
        bytes[608] = (byte)96;
        bytes[609] = (byte)-126;

        // Returns the array, which becomes the value of BYTES_INFO; nothing else in the shown code
        // stores it.
        return bytes;
    }

    /**
     * Builds the warning icon. Its chunks before IDAT match the other two icons except the tIME
     * data and CRC. Its IDAT payload is 321 bytes rather than 437, so the array is 116 bytes
     * shorter: 610 - 116 = 494.
     */
    static byte[] createBytesWarning() {
        // IEND starts at 482 here because the IDAT data ends at 477 and its CRC at 481. 482 + 12 =
        // 494 is therefore the exact size; a mismatch would throw or leave trailing zeros, as in
        // the other factories.
        byte[] bytes = new byte[494];

        // PNG signature
        bytes[0] = (byte)0x89;
        bytes[1] = (byte)0x50; //PNG
        bytes[2] = (byte)0x4e;
        bytes[3] = (byte)0x47;
        bytes[4] = (byte)0x0d;
        bytes[5] = (byte)0x0a;
        bytes[6] = (byte)0x1a;
        bytes[7] = (byte)0x0a;

        // IHDR chunk
        bytes[8] = (byte)0;
        bytes[9] = (byte)0;
        bytes[10] = (byte)0;
        bytes[11] = (byte)13;
        bytes[12] = (byte)0x49; //I
        bytes[13] = (byte)0x48; //H
        bytes[14] = (byte)0x44; //D
        bytes[15] = (byte)0x52; //R

            // IHDR chunk data
        bytes[16] = (byte)0;
        bytes[17] = (byte)0;
        bytes[18] = (byte)0;
        bytes[19] = (byte)16;
        bytes[20] = (byte)0;
        bytes[21] = (byte)0;
        bytes[22] = (byte)0;
        bytes[23] = (byte)16;
        bytes[24] = (byte)8;
        bytes[25] = (byte)6;
        bytes[26] = (byte)0;
        bytes[27] = (byte)0;
        bytes[28] = (byte)0;

        // The same IHDR CRC as the other two factories, since indices 12 to 28 hold the same type
        // and data.
        bytes[29] = (byte)31; //IHDR CRC
        bytes[30] = (byte)-13;
        bytes[31] = (byte)-1;
        bytes[32] = (byte)97;

        // sRGB chunk
        bytes[33] = (byte)0;
        bytes[34] = (byte)0;
        bytes[35] = (byte)0;
        bytes[36] = (byte)1;

            // sRGB chunk type
        bytes[37] = (byte)0x73; //s
        bytes[38] = (byte)0x52; //R
        bytes[39] = (byte)0x47; //G
        bytes[40] = (byte)0x42; //B

        bytes[41] = (byte)0x00;

        bytes[42] = (byte)-82; //sRGB CRC
        bytes[43] = (byte)-50;
        bytes[44] = (byte)28;
        bytes[45] = (byte)-23;

        // bKGD chunk
        bytes[46] = (byte)0;
        bytes[47] = (byte)0;
        bytes[48] = (byte)0;
        bytes[49] = (byte)6;

            // bKGD chunk type
        bytes[50] = (byte)0x62; //b
        bytes[51] = (byte)0x4b; //K
        bytes[52] = (byte)0x47; //G
        bytes[53] = (byte)0x44; //D

            bytes[54] = (byte)0x00;
            bytes[55] = (byte)-1;
            bytes[56] = (byte)0x00;
            bytes[57] = (byte)-1;
            bytes[58] = (byte)0x00;
            bytes[59] = (byte)-1;

        bytes[60] = (byte)-96; //bKGD CRC
        bytes[61] = (byte)-67;
        bytes[62] = (byte)-89;
        bytes[63] = (byte)-109;

        // pHYs chunk
        bytes[64] = (byte)0;
        bytes[65] = (byte)0;
        bytes[66] = (byte)0;
        bytes[67] = (byte)9;

            // pHYs chunk type
        bytes[68] = (byte)0x70; //p
        bytes[69] = (byte)0x48; //H
        bytes[70] = (byte)0x59; //Y
        bytes[71] = (byte)0x73; //s

        bytes[72] = /* X axis pixels per unit */ (byte)0;
        bytes[73] = (byte)0;
        bytes[74] = (byte)11;
        bytes[75] = (byte)19;

        bytes[76] = /* Y axis pixels per unit */ (byte)0;
        bytes[77] = (byte)0;
        bytes[78] = (byte)11;
        bytes[79] = (byte)19;

        // The unit byte and both densities match the other icons, so the pHYs CRC at 81 to 84 is
        // the same four values.
        bytes[80] = (byte)0x01;

        bytes[81] = (byte)0; //pHYs CRC
        bytes[82] = (byte)-102;
        bytes[83] = (byte)-100;
        bytes[84] = (byte)24;

        // tIME chunk
        bytes[85] = (byte)0;
        bytes[86] = (byte)0;
        bytes[87] = (byte)0;
        bytes[88] = (byte)7;

            // tIME chunk type
        bytes[89] = (byte)0x74; //t
        bytes[90] = (byte)0x49; //I
        bytes[91] = (byte)0x4D; //M
        bytes[92] = (byte)0x45; //E

            bytes[93] = (byte)7; //year
            bytes[94] = (byte)-37;

            bytes[95] = (byte)7; //month

            bytes[96] = (byte)25; //day

            // The hour, minute and second here all differ from both other icons, while the year,
            // month and day bytes are the same.
            bytes[97] = (byte)13; //hour

            bytes[98] = (byte)0; //minute

            bytes[99] = (byte)25; //second

        // Its own tIME CRC, computed over indices 89 to 99 with this factory's time values.
        // Editing any of those bytes means recomputing it.
        bytes[100] = (byte)71; //tIME CRC
        bytes[101] = (byte)-81;
        bytes[102] = (byte)-71;
        bytes[103] = (byte)-38;

        // iTXt chunk
        bytes[104] = (byte)0;
        bytes[105] = (byte)0;
        bytes[106] = (byte)0;
        bytes[107] = (byte)33;

            // iTXt chunk type
        bytes[108] = (byte)0x69; //i
        bytes[109] = (byte)0x54; //T
        bytes[110] = (byte)0x58; //X
        bytes[111] = (byte)0x74; //t

        // The iTXt chunk is byte-for-byte the same as in the other factories: length 33, keyword,
        // four zero fields and 21 text bytes, with the same CRC.
        bytes[112] = (byte)0x43; //C
        bytes[113] = (byte)0x6F; //o
        bytes[114] = (byte)0x6D; //m
        bytes[115] = (byte)0x6D; //m
        bytes[116] = (byte)0x65; //e
        bytes[117] = (byte)0x6E; //n
        bytes[118] = (byte)0x74; //t

        bytes[119] = (byte)0x00;

        bytes[120] = (byte)0x00;
        bytes[121] = (byte)0x00;
        bytes[122] = (byte)0x00;
        bytes[123] = (byte)0x00;

        bytes[124] = (byte)0x43; //C
        bytes[125] = (byte)0x72; //r
        bytes[126] = (byte)0x65; //e
        bytes[127] = (byte)0x61; //a
        bytes[128] = (byte)0x74; //t
        bytes[129] = (byte)0x65; //e
        bytes[130] = (byte)0x64; //d
        bytes[131] = (byte)0x20; //
        bytes[132] = (byte)0x77; //w
        bytes[133] = (byte)0x69; //i
        bytes[134] = (byte)0x74; //t
        bytes[135] = (byte)0x68; //h
        bytes[136] = (byte)0x20; //
        bytes[137] = (byte)0x54; //T
        bytes[138] = (byte)0x68; //h
        bytes[139] = (byte)0x65; //e
        bytes[140] = (byte)0x20; //
        bytes[141] = (byte)0x47; //G
        bytes[142] = (byte)0x49; //I
        bytes[143] = (byte)0x4D; //M
        bytes[144] = (byte)0x50; //P

        bytes[145] = (byte)0x6D; //iTXt CRC
        bytes[146] = (byte)-80;
        bytes[147] = (byte)-105;
        bytes[148] = (byte)0;

        // IDAT chunk
        bytes[149] = (byte)0x0;
        bytes[150] = (byte)0x0;
        bytes[151] = (byte)0x1;
        // The length 0,0,0x1,65 reads as 1 * 256 + 65 = 321, so the payload spans indices 157 to
        // 477 (477 - 157 + 1 = 321) and the CRC starts at 478.
        bytes[152] = (byte)65;

            // IDAT chunk type
        bytes[153] = (byte)0x49; // I
        bytes[154] = (byte)0x44; // D
        bytes[155] = (byte)0x41; // A
        bytes[156] = (byte)0x54; // T

            // Same zlib header as the other icons, so the FCHECK check, 14539 = 31 * 469, again
            // holds.
            bytes[157] = (byte)0x38; // Compression method: Deflate, Max window size: 2048
            bytes[158] = (byte)0xCB; // Flags:
                                               //   FCHECK: 11
                                               //   FDICT: false
                                               //   FLEVEL: slowest
            bytes[159] = (byte)0xED;
            // Unlike the other two payloads, every index from 159 to 477 is assigned here, so no
            // byte in this stream depends on the array's default zero.
            bytes[160] = (byte)0x93;
            bytes[161] = (byte)0xBF;
            bytes[162] = (byte)0x4B;
            bytes[163] = (byte)0x42;
            bytes[164] = (byte)0x71;
            bytes[165] = (byte)0x14;
            bytes[166] = (byte)0xC5;
            bytes[167] = (byte)0x3F;
            bytes[168] = (byte)0xEF;
            bytes[169] = (byte)0x69;
            bytes[170] = (byte)0xFE;
            bytes[171] = (byte)0x68;
            bytes[172] = (byte)0x35;
            bytes[173] = (byte)0x84;
            bytes[174] = (byte)0x28;
            bytes[175] = (byte)0x8;
            bytes[176] = (byte)0x5A;
            bytes[177] = (byte)0x1A;
            bytes[178] = (byte)0x42;
            bytes[179] = (byte)0x9;
            bytes[180] = (byte)0xB1;
            bytes[181] = (byte)0x29;
            bytes[182] = (byte)0xA5;
            bytes[183] = (byte)0xF0;
            bytes[184] = (byte)0xF;
            bytes[185] = (byte)0x30;
            bytes[186] = (byte)0x2C;
            bytes[187] = (byte)0xA4;
            bytes[188] = (byte)0xC0;
            bytes[189] = (byte)0xFE;
            bytes[190] = (byte)0x83;
            bytes[191] = (byte)0xFE;
            bytes[192] = (byte)0x4;
            bytes[193] = (byte)0xA9;
            bytes[194] = (byte)0xA5;
            bytes[195] = (byte)0xC5;
            bytes[196] = (byte)0x35;
            bytes[197] = (byte)0x42;
            bytes[198] = (byte)0x8A;
            bytes[199] = (byte)0x6A;
            bytes[200] = (byte)0x75;
            bytes[201] = (byte)0x2A;
            bytes[202] = (byte)0x1A;
            bytes[203] = (byte)0xFA;
            bytes[204] = (byte)0x3;
            bytes[205] = (byte)0x82;
            bytes[206] = (byte)0x67;
            bytes[207] = (byte)0xB4;
            bytes[208] = (byte)0x84;
            bytes[209] = (byte)0x43;
            bytes[210] = (byte)0xD4;
            bytes[211] = (byte)0x54;
            bytes[212] = (byte)0x19;
            bytes[213] = (byte)0xFE;
            bytes[214] = (byte)0x40;
            bytes[215] = (byte)0x34;
            bytes[216] = (byte)0x4C;
            bytes[217] = (byte)0x5E;
            bytes[218] = (byte)0x43;
            bytes[219] = (byte)0xA8;
            bytes[220] = (byte)0x68;
            bytes[221] = (byte)0xF8;
            bytes[222] = (byte)0xBD;
            bytes[223] = (byte)0xD;
            bytes[224] = (byte)0xD;
            bytes[225] = (byte)0x21;
            bytes[226] = (byte)0xF4;
            bytes[227] = (byte)0xCC;
            bytes[228] = (byte)0xA0;
            bytes[229] = (byte)0xB1;
            bytes[230] = (byte)0x3B;
            bytes[231] = (byte)0xDE;
            bytes[232] = (byte)0x73;
            bytes[233] = (byte)0x38;
            bytes[234] = (byte)0xE7;
            bytes[235] = (byte)0xC0;
            bytes[236] = (byte)0xB9;
            bytes[237] = (byte)0x17;
            bytes[238] = (byte)0xFE;
            bytes[239] = (byte)0x47;
            bytes[240] = (byte)0xB3;
            bytes[241] = (byte)0x2;
            bytes[242] = (byte)0x6A;
            bytes[243] = (byte)0xB9;
            bytes[244] = (byte)0x33;
            bytes[245] = (byte)0xE9;
            bytes[246] = (byte)0xDC;
            bytes[247] = (byte)0xA4;
            bytes[248] = (byte)0x1;
            bytes[249] = (byte)0x70;
            bytes[250] = (byte)0xCE;
            bytes[251] = (byte)0x6D;
            bytes[252] = (byte)0x32;
            bytes[253] = (byte)0x1E;
            bytes[254] = (byte)0x5C;
            bytes[255] = (byte)0xD1;
            bytes[256] = (byte)0x7E;
            bytes[257] = (byte)0xA5;
            bytes[258] = (byte)0x5C;
            bytes[259] = (byte)0x38;
            bytes[260] = (byte)0x8C;
            bytes[261] = (byte)0x88;
            bytes[262] = (byte)0x98;
            bytes[263] = (byte)0x86;
            bytes[264] = (byte)0x88;
            bytes[265] = (byte)0x69;
            bytes[266] = (byte)0x48;
            bytes[267] = (byte)0xE1;
            bytes[268] = (byte)0x28;
            bytes[269] = (byte)0x22;
            bytes[270] = (byte)0x56;
            bytes[271] = (byte)0x3C;
            bytes[272] = (byte)0xDD;
            bytes[273] = (byte)0xCA;
            bytes[274] = (byte)0x5D;
            bytes[275] = (byte)0x9;
            bytes[276] = (byte)0xD0;
            bytes[277] = (byte)0x69;
            bytes[278] = (byte)0x43;
            bytes[279] = (byte)0xA7;
            bytes[280] = (byte)0x8D;
            bytes[281] = (byte)0x52;
            bytes[282] = (byte)0x9F;
            bytes[283] = (byte)0xBB;
            bytes[284] = (byte)0xA1;
            bytes[285] = (byte)0xDD;
            bytes[286] = (byte)0xF3;
            bytes[287] = (byte)0x7;
            bytes[288] = (byte)0x8B;
            bytes[289] = (byte)0x22;
            bytes[290] = (byte)0xA6;
            bytes[291] = (byte)0x21;
            bytes[292] = (byte)0xC9;
            bytes[293] = (byte)0x98;
            bytes[294] = (byte)0x47;
            bytes[295] = (byte)0x92;
            bytes[296] = (byte)0x31;
            bytes[297] = (byte)0x8F;
            bytes[298] = (byte)0x88;
            bytes[299] = (byte)0x69;
            bytes[300] = (byte)0xC8;
            bytes[301] = (byte)0xE3;
            bytes[302] = (byte)0xFE;
            bytes[303] = (byte)0x92;
            bytes[304] = (byte)0xC;
            bytes[305] = (byte)0x95;
            bytes[306] = (byte)0xA0;
            bytes[307] = (byte)0x94;
            bytes[308] = (byte)0x89;
            bytes[309] = (byte)0x4B;
            bytes[310] = (byte)0xB3;
            bytes[311] = (byte)0xD9;
            // As in the other icons, the payload bytes are compressed data with no meaning one by
            // one. Only their unbroken run from 157 to 477 and their exact values matter to the
            // length field, the zlib trailer and the CRC.
            bytes[312] = (byte)0x86;
            bytes[313] = (byte)0x5A;
            bytes[314] = (byte)0x96;
            bytes[315] = (byte)0x11;
            bytes[316] = (byte)0xBB;
            bytes[317] = (byte)0x8E;
            bytes[318] = (byte)0xD3;
            bytes[319] = (byte)0x61;
            bytes[320] = (byte)0x83;
            bytes[321] = (byte)0x5A;
            bytes[322] = (byte)0x96;
            bytes[323] = (byte)0x56;
            bytes[324] = (byte)0xAB;
            bytes[325] = (byte)0x45;
            bytes[326] = (byte)0x29;
            bytes[327] = (byte)0x13;
            bytes[328] = (byte)0x97;
            bytes[329] = (byte)0x1F;
            bytes[330] = (byte)0x5;
            bytes[331] = (byte)0x1A;
            bytes[332] = (byte)0xD5;
            bytes[333] = (byte)0x22;
            bytes[334] = (byte)0xFE;
            bytes[335] = (byte)0x68;
            bytes[336] = (byte)0x8;
            bytes[337] = (byte)0x10;
            bytes[338] = (byte)0xDC;
            bytes[339] = (byte)0xE;
            bytes[340] = (byte)0x1B;
            bytes[341] = (byte)0xA3;
            bytes[342] = (byte)0x4E;
            bytes[343] = (byte)0x3B;
            bytes[344] = (byte)0x88;
            bytes[345] = (byte)0xC2;
            bytes[346] = (byte)0x1F;
            bytes[347] = (byte)0xD;
            bytes[348] = (byte)0x61;
            bytes[349] = (byte)0x56;
            bytes[350] = (byte)0x8B;
            bytes[351] = (byte)0x83;
            bytes[352] = (byte)0x5B;
            bytes[353] = (byte)0x28;
            bytes[354] = (byte)0x65;
            bytes[355] = (byte)0xE2;
            bytes[356] = (byte)0xD2;
            bytes[357] = (byte)0xA8;
            bytes[358] = (byte)0x3E;
            bytes[359] = (byte)0x11;
            bytes[360] = (byte)0x58;
            bytes[361] = (byte)0x5D;
            bytes[362] = (byte)0x86;
            bytes[363] = (byte)0xFA;
            bytes[364] = (byte)0x7D;
            bytes[365] = (byte)0x3F;
            bytes[366] = (byte)0xD3;
            bytes[367] = (byte)0x3B;
            bytes[368] = (byte)0x43;
            bytes[369] = (byte)0xEE;
            bytes[370] = (byte)0xF4;
            bytes[371] = (byte)0x1C;
            bytes[372] = (byte)0xEF;
            bytes[373] = (byte)0xC4;
            bytes[374] = (byte)0x34;
            bytes[375] = (byte)0x53;
            bytes[376] = (byte)0x89;
            bytes[377] = (byte)0x13;
            bytes[378] = (byte)0xED;
            bytes[379] = (byte)0xDB;
            bytes[380] = (byte)0x4;
            bytes[381] = (byte)0xCF;
            bytes[382] = (byte)0xE5;
            bytes[383] = (byte)0x3C;
            bytes[384] = (byte)0x81;
            bytes[385] = (byte)0xB5;
            bytes[386] = (byte)0x4;
            bytes[387] = (byte)0x98;
            bytes[388] = (byte)0x2F;
            bytes[389] = (byte)0x30;
            bytes[390] = (byte)0x16;
            bytes[391] = (byte)0x26;
            bytes[392] = (byte)0xB5;
            bytes[393] = (byte)0x77;
            bytes[394] = (byte)0x41;
            bytes[395] = (byte)0xFA;
            bytes[396] = (byte)0xF8;
            bytes[397] = (byte)0x12;
            bytes[398] = (byte)0xC6;
            bytes[399] = (byte)0xC2;
            bytes[400] = (byte)0xF0;
            bytes[401] = (byte)0x5A;
            bytes[402] = (byte)0x27;
            bytes[403] = (byte)0xB8;
            bytes[404] = (byte)0xBE;
            bytes[405] = (byte)0x41;
            bytes[406] = (byte)0xBD;
            bytes[407] = (byte)0x9C;
            bytes[408] = (byte)0xEF;
            bytes[409] = (byte)0xD3;
            bytes[410] = (byte)0xB5;
            bytes[411] = (byte)0xF7;
            bytes[412] = (byte)0xDB;
            bytes[413] = (byte)0x28;
            bytes[414] = (byte)0xD0;
            bytes[415] = (byte)0xDD;
            bytes[416] = (byte)0x60;
            bytes[417] = (byte)0x77;
            bytes[418] = (byte)0x82;
            bytes[419] = (byte)0xEE;
            bytes[420] = (byte)0xA0;
            bytes[421] = (byte)0xDB;
            bytes[422] = (byte)0x55;
            bytes[423] = (byte)0xBC;
            bytes[424] = (byte)0xF1;
            bytes[425] = (byte)0xE;
            bytes[426] = (byte)0xBA;
            bytes[427] = (byte)0x3;
            bytes[428] = (byte)0x6C;
            bytes[429] = (byte)0x2E;
            bytes[430] = (byte)0xD0;
            bytes[431] = (byte)0x5C;
            bytes[432] = (byte)0x28;
            bytes[433] = (byte)0x94;
            bytes[434] = (byte)0xB5;
            bytes[435] = (byte)0x40;
            bytes[436] = (byte)0xAF;
            bytes[437] = (byte)0x27;
            bytes[438] = (byte)0x54;
            bytes[439] = (byte)0x72;
            bytes[440] = (byte)0xF;
            bytes[441] = (byte)0x4C;
            bytes[442] = (byte)0xCE;
            bytes[443] = (byte)0xFB;
            bytes[444] = (byte)0x40;
            bytes[445] = (byte)0xD3;
            bytes[446] = (byte)0xD8;
            bytes[447] = (byte)0xDE;
            bytes[448] = (byte)0x4D;
            bytes[449] = (byte)0x7D;
            bytes[450] = (byte)0x81;
            bytes[451] = (byte)0xAE;
            bytes[452] = (byte)0x59;
            bytes[453] = (byte)0x2A;
            bytes[454] = (byte)0xD7;
            bytes[455] = (byte)0xB7;
            bytes[456] = (byte)0xF4;
            bytes[457] = (byte)0x94;
            bytes[458] = (byte)0xC;
            bytes[459] = (byte)0xBE;
            bytes[460] = (byte)0xC4;
            bytes[461] = (byte)0xAB;
            bytes[462] = (byte)0x1D;
            bytes[463] = (byte)0xDF;
            bytes[464] = (byte)0xC0;
            bytes[465] = (byte)0xBE;
            bytes[466] = (byte)0x17;
            bytes[467] = (byte)0xB6;
            bytes[468] = (byte)0xEE;
            bytes[469] = (byte)0xB4;
            bytes[470] = (byte)0x3F;
            bytes[471] = (byte)0xFD;
            bytes[472] = (byte)0x85;
            bytes[473] = (byte)0xF;
            bytes[474] = (byte)0xED;
            bytes[475] = (byte)0xD7;
            bytes[476] = (byte)0x80;
            // Index 477 is the last payload byte, since 157 + 321 - 1 = 477. The four bytes ending
            // here form the zlib Adler-32 trailer for this stream.
            bytes[477] = (byte)0x68;

        // The IDAT CRC covers indices 153 to 477, the four type bytes and 321 data bytes, 325
        // bytes in all.
        bytes[478] = (byte)11; //IDAT CRC
        bytes[479] = (byte)-85;
        bytes[480] = (byte)-82;
        bytes[481] = (byte)-122;

        // IEND chunk
        bytes[482] = (byte)0x0;
        bytes[483] = (byte)0x0;
        bytes[484] = (byte)0x0;
        bytes[485] = (byte)0x0;
        // IEND occupies 482 to 493, so its last CRC byte lands on the final element of the
        // 494-byte array.
        bytes[486] = (byte)0x49; // I
        bytes[487] = (byte)0x45; // E
        bytes[488] = (byte)0x4E; // N
        bytes[489] = (byte)0x44; // D

        // The IEND CRC repeats the other factories' bytes, since it depends only on the four type
        // bytes.
        bytes[490] = (byte)-82; //IEND CRC
        bytes[491] = (byte)66;
        bytes[492] = (byte)96;
        bytes[493] = (byte)-126;

        // Returns the array, which is stored only in BYTES_WARNING when the interface is
        // initialized.
        return bytes;
    }

}
