/*
 * Converts between the fixed-width byte messages of a chart data feed and the client agent's
 * record objects, and maps symbol names to the six-character request codes that select each feed.
 * Three builders write fields into a 128-byte array at a running offset and end it with a newline.
 * Three parsers walk a received array, or a historical record plus its file name, from a
 * caller-given offset and copy each fixed-width slice into a record. parseRequestCode,
 * getRequestCode and containsCurrency all scan the static currencyPairList table, and the two
 * price-data parsers call parseRequestCode to resolve symbol and price kind. The static tables are
 * never modified here, so each method depends only on its arguments and those tables.
 */
package sinfo.clientagent.chart;

import java.nio.ByteBuffer;
import java.util.Arrays;

import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.MessageKindEnum;
import sinfo.clientagent.api.chart.ExchangeCodeEnum;
import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.api.chart.PriceKindEnum;
import sinfo.clientagent.api.chart.RealDataRec;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.chart.ChartHistoricalDataRecImpl;
import sinfo.clientagent.impl.chart.ChartRealDataRecImpl;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

/**
 * Holds only static members; callers use the class methods directly and never need an instance.
 */
public final class OvalChartMessageUtil
{
    /**
     * Passed to leftPadString for the length field, so the numeric length 128 occupies the first
     * four bytes of every outgoing message.
     */
    private static final byte PADCHAR_ZERO  = '0';    // 数値フィールド用パディング文字
    private static final byte PADCHAR_SPACE = ' ';    // 文字フィールド用パディング文字
    /**
     * Each builder writes this byte at offset 127, after its fields and filler, so it is the last
     * byte of the 128-byte array.
     */
    private static final byte LINE_FEED     = '\n';    // 電文内改行文字

    /*
     *  TETHER通貨
     */
    public static final String NKY_TETHER_CURRENCY="NKY/TETHER";
    /**
     * These values, together with NKY_TETHER_CURRENCY, are the eleven entries of
     * resetCurrencyArray that isResetCurrency accepts, and each one also appears in the first
     * column of a currencyPairList row, so lookups by these names succeed.
     */
    public static final String DAX_TETHER_CURRENCY="DAX/TETHER";
    public static final String DJI_TETHER_CURRENCY="DJI/TETHER";
    public static final String FTS_TETHER_CURRENCY="FTS/TETHER";
    public static final String C_TETHER_CURRENCY="C/TETHER";
    public static final String G_TETHER_CURRENCY="G/TETHER";
    public static final String NASDAQ_TETHER_CURRENCY="Q/TETHER";
    public static final String RUSSELL_TETHER_CURRENCY="R/TETHER";
    public static final String SILVER_TETHER_CURRENCY="V/TETHER";
    public static final String PLATINUM_TETHER_CURRENCY="P/TETHER";
    public static final String NKY_MICRO_TETHER_CURRENCY="M/TETHER";

    /*
     * Resetが必要な通貨種別リスト
     */
    private static final String resetCurrencyArray[] = {
    	NKY_TETHER_CURRENCY
    	,DAX_TETHER_CURRENCY
    	,DJI_TETHER_CURRENCY
    	,FTS_TETHER_CURRENCY
    	,C_TETHER_CURRENCY
    	,G_TETHER_CURRENCY
    	,NASDAQ_TETHER_CURRENCY
        ,RUSSELL_TETHER_CURRENCY
        ,SILVER_TETHER_CURRENCY
        ,PLATINUM_TETHER_CURRENCY
        ,NKY_MICRO_TETHER_CURRENCY
    };

    /*
     * 処理契約番号と通貨種別（symbolName）とのマッピング情報を保持
     * 各行は { 通貨種別, 約定値(TRADE_PRICE)の処理契約番号, 買い気配値(BID_PRICE)の処理契約番号 }
     */
    private static final String[][] currencyPairList = new String[][]{
                                                // SymbolName --- TRADE_PRICE処理契約番号 --- BID_PRICE処理契約番号
        /* 0*/                                  { "NKY/JPY",    "3TFE11",       "3TFE41"},
	    /* 1*/										{ "DAX/JPY",   	 "3TFE12",		 "3TFE42"},
	    /* 2*/										{ "FTS/JPY",	 "3TFE13",		 "3TFE43"},
	    /* 3*/										{ "DJI/JPY",	 "3TFE16",		 "3TFE46"},
	    /* 4*/										{ "NKY/TETHER",	 "3TFR10",		 "3TFS10"},
	    /* 5*/										{ "N21/JPY", 	 "3TFR11", 		 "3TFS11"},
	    /* 6*/										{ "N22/JPY",	 "3TFR12",		 "3TFS12"},
	    /* 7*/										{ "N23/JPY",	 "3TFR13",		 "3TFS13"},
	    /* 8*/										{ "N24/JPY",	 "3TFR14",		 "3TFS14"},
	    /* 9*/										{ "N25/JPY",	 "3TFR15",		 "3TFS15"},
	    /*10*/										{ "N26/JPY",	 "3TFR16",		 "3TFS16"},
	    /*11*/										{ "N27/JPY",	 "3TFR17",		 "3TFS17"},
	    /*12*/										{ "N28/JPY",	 "3TFR18",		 "3TFS18"},
	    /*13*/										{ "N29/JPY",	 "3TFR19",		 "3TFS19"},
	    /*14*/										{ "N30/JPY",	 "3TFR1A",		 "3TFS1A"},
	    /*15*/										{ "N31/JPY", 	 "3TFR1B", 		 "3TFS1B"},
	    /*16*/										{ "N32/JPY", 	 "3TFR1C", 		 "3TFS1C"},
	    /*17*/										{ "N33/JPY", 	 "3TFR1D", 		 "3TFS1D"},
	    /*18*/										{ "N34/JPY", 	 "3TFR1E", 		 "3TFS1E"},
	    /*19*/										{ "N35/JPY", 	 "3TFR1F", 		 "3TFS1F"},
	    /*20*/										{ "N36/JPY", 	 "3TFR1G", 		 "3TFS1G"},
	    /*21*/										{ "N37/JPY", 	 "3TFR1H", 		 "3TFS1H"},
	    /*22*/										{ "N38/JPY", 	 "3TFR1I", 		 "3TFS1I"},
	    /*23*/										{ "N39/JPY", 	 "3TFR1J", 		 "3TFS1J"},
	    /*24*/										{ "N40/JPY", 	 "3TFR1K", 		 "3TFS1K"},
	    /*25*/										{ "M/TETHER", 	 "3TFRD0", 		 "3TFSD0"},
	    /*26*/										{ "M25/JPY", 	 "3TFRD5", 		 "3TFSD5"},
	    /*27*/										{ "M26/JPY", 	 "3TFRD6", 		 "3TFSD6"},
	    /*28*/										{ "M27/JPY", 	 "3TFRD7", 		 "3TFSD7"},
	    /*29*/										{ "M28/JPY", 	 "3TFRD8", 		 "3TFSD8"},
	    /*30*/										{ "M29/JPY", 	 "3TFRD9", 		 "3TFSD9"},
	    /*31*/										{ "M30/JPY", 	 "3TFRDA", 		 "3TFSDA"},
	    /*32*/										{ "M31/JPY", 	 "3TFRDB", 		 "3TFSDB"},
	    /*33*/										{ "M32/JPY", 	 "3TFRDC", 		 "3TFSDC"},
	    /*34*/										{ "M33/JPY", 	 "3TFRDD", 		 "3TFSDD"},
	    /*35*/										{ "M34/JPY", 	 "3TFRDE", 		 "3TFSDE"},
	    /*36*/										{ "M35/JPY", 	 "3TFRDF", 		 "3TFSDF"},
	    /*37*/										{ "M36/JPY", 	 "3TFRDG", 		 "3TFSDG"},
	    /*38*/										{ "M37/JPY", 	 "3TFRDH", 		 "3TFSDH"},
	    /*39*/										{ "M38/JPY", 	 "3TFRDI", 		 "3TFSDI"},
	    /*40*/										{ "M39/JPY", 	 "3TFRDJ", 		 "3TFSDJ"},
	    /*41*/										{ "M40/JPY", 	 "3TFRDK", 		 "3TFSDK"},
	    /*42*/										{ "DAX/TETHER",	 "3TFR20",		 "3TFS20"},
	    /*43*/										{ "X21/JPY", 	 "3TFR21", 		 "3TFS21"},
	    /*44*/										{ "X22/JPY",	 "3TFR22",		 "3TFS22"},
	    /*45*/										{ "X23/JPY",	 "3TFR23",		 "3TFS23"},
	    /*46*/										{ "X24/JPY",	 "3TFR24",		 "3TFS24"},
	    /*47*/										{ "X25/JPY",	 "3TFR25",		 "3TFS25"},
	    /*48*/										{ "X26/JPY", 	 "3TFR26", 		 "3TFS26"},
	    /*49*/										{ "X27/JPY", 	 "3TFR27", 		 "3TFS27"},
	    /*50*/										{ "X28/JPY", 	 "3TFR28", 		 "3TFS28"},
	    /*51*/										{ "X29/JPY", 	 "3TFR29", 		 "3TFS29"},
	    /*52*/										{ "X30/JPY", 	 "3TFR2A", 		 "3TFS2A"},
	    /*53*/										{ "X31/JPY", 	 "3TFR2B", 		 "3TFS2B"},
	    /*54*/										{ "X32/JPY", 	 "3TFR2C", 		 "3TFS2C"},
	    /*55*/										{ "X33/JPY", 	 "3TFR2D", 		 "3TFS2D"},
	    /*56*/										{ "X34/JPY", 	 "3TFR2E", 		 "3TFS2E"},
	    /*57*/										{ "X35/JPY", 	 "3TFR2F", 		 "3TFS2F"},
	    /*58*/										{ "X36/JPY", 	 "3TFR2G", 		 "3TFS2G"},
	    /*59*/										{ "X37/JPY", 	 "3TFR2H", 		 "3TFS2H"},
	    /*60*/										{ "X38/JPY", 	 "3TFR2I", 		 "3TFS2I"},
	    /*61*/										{ "X39/JPY", 	 "3TFR2J", 		 "3TFS2J"},
	    /*62*/										{ "X40/JPY", 	 "3TFR2K", 		 "3TFS2K"},
	    /*63*/										{ "FTS/TETHER",	 "3TFR30",		 "3TFS30"},
	    /*64*/										{ "F21/JPY", 	 "3TFR31", 		 "3TFS31"},
	    /*65*/										{ "F22/JPY",	 "3TFR32",		 "3TFS32"},
	    /*66*/										{ "F23/JPY",	 "3TFR33",		 "3TFS33"},
	    /*67*/										{ "F24/JPY",	 "3TFR34",		 "3TFS34"},
	    /*68*/										{ "F25/JPY",	 "3TFR35",		 "3TFS35"},
	    /*69*/										{ "F26/JPY", 	 "3TFR36", 		 "3TFS36"},
	    /*70*/										{ "F27/JPY", 	 "3TFR37", 		 "3TFS37"},
	    /*71*/										{ "F28/JPY", 	 "3TFR38", 		 "3TFS38"},
	    /*72*/										{ "F29/JPY", 	 "3TFR39", 		 "3TFS39"},
	    /*73*/										{ "F30/JPY", 	 "3TFR3A", 		 "3TFS3A"},
	    /*74*/										{ "F31/JPY", 	 "3TFR3B", 		 "3TFS3B"},
	    /*75*/										{ "F32/JPY", 	 "3TFR3C", 		 "3TFS3C"},
	    /*76*/										{ "F33/JPY", 	 "3TFR3D", 		 "3TFS3D"},
	    /*77*/										{ "F34/JPY", 	 "3TFR3E", 		 "3TFS3E"},
	    /*78*/										{ "F35/JPY", 	 "3TFR3F", 		 "3TFS3F"},
	    /*79*/										{ "F36/JPY", 	 "3TFR3G", 		 "3TFS3G"},
	    /*80*/										{ "F37/JPY", 	 "3TFR3H", 		 "3TFS3H"},
	    /*81*/										{ "F38/JPY", 	 "3TFR3I", 		 "3TFS3I"},
	    /*82*/										{ "F39/JPY", 	 "3TFR3J", 		 "3TFS3J"},
	    /*83*/										{ "F40/JPY", 	 "3TFR3K", 		 "3TFS3K"},
	    /*84*/										{ "DJI/TETHER",	 "3TFR60",		 "3TFS60"},
	    /*85*/										{ "D21/JPY", 	 "3TFR61", 		 "3TFS61"},
	    /*86*/										{ "D22/JPY",	 "3TFR62",		 "3TFS62"},
	    /*87*/										{ "D23/JPY",	 "3TFR63",		 "3TFS63"},
	    /*88*/										{ "D24/JPY",	 "3TFR64",		 "3TFS64"},
	    /*89*/										{ "D25/JPY",	 "3TFR65",		 "3TFS65"},
	    /*90*/										{ "D26/JPY", 	 "3TFR66", 		 "3TFS66"},
	    /*91*/										{ "D27/JPY", 	 "3TFR67", 		 "3TFS67"},
	    /*92*/										{ "D28/JPY", 	 "3TFR68", 		 "3TFS68"},
	    /*93*/										{ "D29/JPY", 	 "3TFR69", 		 "3TFS69"},
	    /*94*/										{ "D30/JPY", 	 "3TFR6A", 		 "3TFS6A"},
	    /*95*/										{ "D31/JPY", 	 "3TFR6B", 		 "3TFS6B"},
	    /*96*/										{ "D32/JPY", 	 "3TFR6C", 		 "3TFS6C"},
	    /*97*/										{ "D33/JPY", 	 "3TFR6D", 		 "3TFS6D"},
	    /*98*/										{ "D34/JPY", 	 "3TFR6E", 		 "3TFS6E"},
	    /*99*/										{ "D35/JPY", 	 "3TFR6F", 		 "3TFS6F"},
	    /*100*/										{ "D36/JPY", 	 "3TFR6G", 		 "3TFS6G"},
	    /*101*/										{ "D37/JPY", 	 "3TFR6H", 		 "3TFS6H"},
	    /*102*/										{ "D38/JPY", 	 "3TFR6I", 		 "3TFS6I"},
	    /*103*/										{ "D39/JPY", 	 "3TFR6J", 		 "3TFS6J"},
	    /*104*/										{ "D40/JPY", 	 "3TFR6K", 		 "3TFS6K"},
	    /*105*/										{ "G/TETHER",	 "3TFR70",		 "3TFS70"},
	    /*106*/										{ "G21/JPY", 	 "3TFR71", 		 "3TFS71"},
	    /*107*/										{ "G22/JPY",	 "3TFR72",		 "3TFS72"},
	    /*108*/										{ "G23/JPY",	 "3TFR73",		 "3TFS73"},
	    /*109*/										{ "G24/JPY",	 "3TFR74",		 "3TFS74"},
	    /*110*/										{ "G25/JPY",	 "3TFR75",		 "3TFS75"},
	    /*111*/										{ "G26/JPY", 	 "3TFR76", 		 "3TFS76"},
	    /*112*/										{ "G27/JPY", 	 "3TFR77", 		 "3TFS77"},
	    /*113*/										{ "G28/JPY", 	 "3TFR78", 		 "3TFS78"},
	    /*114*/										{ "G29/JPY", 	 "3TFR79", 		 "3TFS79"},
	    /*115*/										{ "G30/JPY", 	 "3TFR7A", 		 "3TFS7A"},
	    /*116*/										{ "G31/JPY", 	 "3TFR7B", 		 "3TFS7B"},
	    /*117*/										{ "G32/JPY", 	 "3TFR7C", 		 "3TFS7C"},
	    /*118*/										{ "G33/JPY", 	 "3TFR7D", 		 "3TFS7D"},
	    /*119*/										{ "G34/JPY", 	 "3TFR7E", 		 "3TFS7E"},
	    /*120*/										{ "G35/JPY", 	 "3TFR7F", 		 "3TFS7F"},
	    /*121*/										{ "G36/JPY", 	 "3TFR7G", 		 "3TFS7G"},
	    /*122*/										{ "G37/JPY", 	 "3TFR7H", 		 "3TFS7H"},
	    /*123*/										{ "G38/JPY", 	 "3TFR7I", 		 "3TFS7I"},
	    /*124*/										{ "G39/JPY", 	 "3TFR7J", 		 "3TFS7J"},
	    /*125*/										{ "G40/JPY", 	 "3TFR7K", 		 "3TFS7K"},
	    /*126*/										{ "C/TETHER",	 "3TFR80",		 "3TFS80"},
	    /*127*/										{ "C21/JPY", 	 "3TFR81", 		 "3TFS81"},
	    /*128*/										{ "C22/JPY",	 "3TFR82",		 "3TFS82"},
	    /*129*/										{ "C23/JPY",	 "3TFR83",		 "3TFS83"},
	    /*130*/										{ "C24/JPY",	 "3TFR84",		 "3TFS84"},
	    /*131*/										{ "C25/JPY",	 "3TFR85",		 "3TFS85"},
	    /*132*/										{ "C26/JPY", 	 "3TFR86", 		 "3TFS86"},
	    /*133*/										{ "C27/JPY", 	 "3TFR87", 		 "3TFS87"},
	    /*134*/										{ "C28/JPY", 	 "3TFR88", 		 "3TFS88"},
	    /*135*/										{ "C29/JPY", 	 "3TFR89", 		 "3TFS89"},
	    /*136*/										{ "C30/JPY", 	 "3TFR8A", 		 "3TFS8A"},
	    /*137*/										{ "C31/JPY", 	 "3TFR8B", 		 "3TFS8B"},
	    /*138*/										{ "C32/JPY", 	 "3TFR8C", 		 "3TFS8C"},
	    /*139*/										{ "C33/JPY", 	 "3TFR8D", 		 "3TFS8D"},
	    /*140*/										{ "C34/JPY", 	 "3TFR8E", 		 "3TFS8E"},
	    /*141*/										{ "C35/JPY", 	 "3TFR8F", 		 "3TFS8F"},
	    /*142*/										{ "C36/JPY", 	 "3TFR8G", 		 "3TFS8G"},
	    /*143*/										{ "C37/JPY", 	 "3TFR8H", 		 "3TFS8H"},
	    /*144*/										{ "C38/JPY", 	 "3TFR8I", 		 "3TFS8I"},
	    /*145*/										{ "C39/JPY", 	 "3TFR8J", 		 "3TFS8J"},
	    /*146*/										{ "C40/JPY", 	 "3TFR8K", 		 "3TFS8K"},
	    /*147*/										{ "Q/TETHER",	 "3TFR90",		 "3TFS90"},
	    /*148*/										{ "Q22/JPY", 	 "3TFR92",		 "3TFS92"},
	    /*149*/										{ "Q23/JPY",	 "3TFR93",		 "3TFS93"},
	    /*150*/										{ "Q24/JPY",	 "3TFR94",		 "3TFS94"},
	    /*151*/										{ "Q25/JPY",	 "3TFR95",		 "3TFS95"},
	    /*152*/										{ "Q26/JPY", 	 "3TFR96", 		 "3TFS96"},
	    /*153*/										{ "Q27/JPY", 	 "3TFR97", 		 "3TFS97"},
	    /*154*/										{ "Q28/JPY", 	 "3TFR98", 		 "3TFS98"},
	    /*155*/										{ "Q29/JPY", 	 "3TFR99", 		 "3TFS99"},
	    /*156*/										{ "Q30/JPY", 	 "3TFR9A", 		 "3TFS9A"},
	    /*157*/										{ "Q31/JPY", 	 "3TFR9B", 		 "3TFS9B"},
	    /*158*/										{ "Q32/JPY", 	 "3TFR9C", 		 "3TFS9C"},
	    /*159*/										{ "Q33/JPY", 	 "3TFR9D", 		 "3TFS9D"},
	    /*160*/										{ "Q34/JPY", 	 "3TFR9E", 		 "3TFS9E"},
	    /*161*/										{ "Q35/JPY", 	 "3TFR9F", 		 "3TFS9F"},
	    /*162*/										{ "Q36/JPY", 	 "3TFR9G", 		 "3TFS9G"},
	    /*163*/										{ "Q37/JPY", 	 "3TFR9H", 		 "3TFS9H"},
	    /*164*/										{ "Q38/JPY", 	 "3TFR9I", 		 "3TFS9I"},
	    /*165*/										{ "Q39/JPY", 	 "3TFR9J", 		 "3TFS9J"},
	    /*166*/										{ "Q40/JPY", 	 "3TFR9K", 		 "3TFS9K"},
	    /*167*/										{ "R/TETHER",	 "3TFRA0",		 "3TFSA0"},
	    /*168*/										{ "R24/JPY", 	 "3TFRA4",		 "3TFSA4"},
	    /*169*/										{ "R25/JPY",	 "3TFRA5",		 "3TFSA5"},
	    /*170*/										{ "R26/JPY",	 "3TFRA6",		 "3TFSA6"},
	    /*171*/										{ "R27/JPY",	 "3TFRA7",		 "3TFSA7"},
	    /*172*/										{ "R28/JPY", 	 "3TFRA8", 		 "3TFSA8"},
	    /*173*/										{ "R29/JPY", 	 "3TFRA9", 		 "3TFSA9"},
	    /*174*/										{ "R30/JPY", 	 "3TFRAA", 		 "3TFSAA"},
	    /*175*/										{ "R31/JPY", 	 "3TFRAB", 		 "3TFSAB"},
	    /*176*/										{ "R32/JPY", 	 "3TFRAC", 		 "3TFSAC"},
	    /*177*/										{ "R33/JPY", 	 "3TFRAD", 		 "3TFSAD"},
	    /*178*/										{ "R34/JPY", 	 "3TFRAE", 		 "3TFSAE"},
	    /*179*/										{ "R35/JPY", 	 "3TFRAF", 		 "3TFSAF"},
	    /*180*/										{ "R36/JPY", 	 "3TFRAG", 		 "3TFSAG"},
	    /*181*/										{ "R37/JPY", 	 "3TFRAH", 		 "3TFSAH"},
	    /*182*/										{ "R38/JPY", 	 "3TFRAI", 		 "3TFSAI"},
	    /*183*/										{ "R39/JPY", 	 "3TFRAJ", 		 "3TFSAJ"},
	    /*184*/										{ "R40/JPY", 	 "3TFRAK", 		 "3TFSAK"},
	    /*185*/										{ "V/TETHER",	 "3TFRB0",		 "3TFSB0"},
	    /*186*/										{ "V24/JPY", 	 "3TFRB4",		 "3TFSB4"},
	    /*187*/										{ "V25/JPY",	 "3TFRB5",		 "3TFSB5"},
	    /*188*/										{ "V26/JPY",	 "3TFRB6",		 "3TFSB6"},
	    /*189*/										{ "V27/JPY",	 "3TFRB7",		 "3TFSB7"},
	    /*190*/										{ "V28/JPY", 	 "3TFRB8", 		 "3TFSB8"},
	    /*191*/										{ "V29/JPY", 	 "3TFRB9", 		 "3TFSB9"},
	    /*192*/										{ "V30/JPY", 	 "3TFRBA", 		 "3TFSBA"},
	    /*193*/										{ "V31/JPY", 	 "3TFRBB", 		 "3TFSBB"},
	    /*194*/										{ "V32/JPY", 	 "3TFRBC", 		 "3TFSBC"},
	    /*195*/										{ "V33/JPY", 	 "3TFRBD", 		 "3TFSBD"},
	    /*196*/										{ "V34/JPY", 	 "3TFRBE", 		 "3TFSBE"},
	    /*197*/										{ "V35/JPY", 	 "3TFRBF", 		 "3TFSBF"},
	    /*198*/										{ "V36/JPY", 	 "3TFRBG", 		 "3TFSBG"},
	    /*199*/										{ "V37/JPY", 	 "3TFRBH", 		 "3TFSBH"},
	    /*200*/										{ "V38/JPY", 	 "3TFRBI", 		 "3TFSBI"},
	    /*201*/										{ "V39/JPY", 	 "3TFRBJ", 		 "3TFSBJ"},
	    /*202*/										{ "V40/JPY", 	 "3TFRBK", 		 "3TFSBK"},
	    /*203*/										{ "P/TETHER",	 "3TFRC0",		 "3TFSC0"},
	    /*204*/										{ "P24/JPY", 	 "3TFRC4",		 "3TFSC4"},
	    /*205*/										{ "P25/JPY",	 "3TFRC5",		 "3TFSC5"},
	    /*206*/										{ "P26/JPY",	 "3TFRC6",		 "3TFSC6"},
	    /*207*/										{ "P27/JPY",	 "3TFRC7",		 "3TFSC7"},
	    /*208*/										{ "P28/JPY", 	 "3TFRC8", 		 "3TFSC8"},
	    /*209*/										{ "P29/JPY", 	 "3TFRC9", 		 "3TFSC9"},
	    /*210*/										{ "P30/JPY", 	 "3TFRCA", 		 "3TFSCA"},
	    /*211*/										{ "P31/JPY", 	 "3TFRCB", 		 "3TFSCB"},
	    /*212*/										{ "P32/JPY", 	 "3TFRCC", 		 "3TFSCC"},
	    /*213*/										{ "P33/JPY", 	 "3TFRCD", 		 "3TFSCD"},
	    /*214*/										{ "P34/JPY", 	 "3TFRCE", 		 "3TFSCE"},
	    /*215*/										{ "P35/JPY", 	 "3TFRCF", 		 "3TFSCF"},
	    /*216*/										{ "P36/JPY", 	 "3TFRCG", 		 "3TFSCG"},
	    /*217*/										{ "P37/JPY", 	 "3TFRCH", 		 "3TFSCH"},
	    /*218*/										{ "P38/JPY", 	 "3TFRCI", 		 "3TFSCI"},
	    /*219*/										{ "P39/JPY", 	 "3TFRCJ", 		 "3TFSCJ"},
	    /*220*/										{ "P40/JPY", 	 "3TFRCK", 		 "3TFSCK"},
	    /*221*/										{ "USD/JPY", 	 "4TFE11",		 "4TFE41"},
	    /*222*/										{ "EUR/JPY", 	 "4TFE12",		 "4TFE42"},
	    /*223*/										{ "GBP/JPY",	 "4TFE13",		 "4TFE43"},
	    /*224*/										{ "AUD/JPY",	 "4TFE14",		 "4TFE44"},
	    /*225*/										{ "CHF/JPY",	 "4TFE15",		 "4TFE45"},
	    /*226*/										{ "CAD/JPY",	 "4TFE16",		 "4TFE46"},
	    /*227*/										{ "NZD/JPY",	 "4TFE17",		 "4TFE47"},
	    /*228*/										{ "ZAR/JPY",	 "4TFE18",		 "4TFE48"},
	    /*229*/										{ "NOK/JPY",	 "4TFE20",		 "4TFE50"},
	    /*230*/										{ "HKD/JPY",	 "4TFE21",		 "4TFE51"},
	    /*231*/										{ "SEK/JPY",	 "4TFE22",		 "4TFE52"},
	    /*232*/										{ "PLN/JPY",	 "4TFE24",		 "4TFE54"},
	    /*233*/										{ "EUR/USD", 	 "4TFE25",		 "4TFE55"},
	    /*234*/										{ "GBP/USD", 	 "4TFE26",		 "4TFE56"},
	    /*235*/										{ "AUD/USD", 	 "4TFE27",		 "4TFE57"},
	    /*236*/										{ "NZD/USD", 	 "4TFE28",		 "4TFE58"},
	    /*237*/										{ "GBP/CHF", 	 "4TFE29",		 "4TFE59"},
	    /*238*/										{ "USD/CHF", 	 "4TFE30",		 "4TFE60"},
	    /*239*/										{ "EUR/CHF", 	 "4TFE31",		 "4TFE61"},
	    /*240*/										{ "EUR/GBP", 	 "4TFE32",		 "4TFE62"},
	    /*241*/										{ "USD/CAD", 	 "4TFE33",		 "4TFE63"},
	    /*242*/										{ "EUR/AUD", 	 "4TFE34",		 "4TFE64"},
	    /*243*/										{ "GBP/AUD", 	 "4TFE35",		 "4TFE65"},
	    /*244*/										{ "TRY/JPY",	 "4TFE19",		 "4TFE49"},
	    /*245*/										{ "MXN/JPY",	 "4TFE23",		 "4TFE53"},
	    /*246*/										{ "USL/JPY",	 "4TFL11",		 "4TFL41"},
	    /*247*/										{ "EUL/JPY",	 "4TFL12",		 "4TFL42"},
	    /*248*/										{ "GBL/JPY",	 "4TFL13",		 "4TFL43"},
	    /*249*/										{ "AUL/JPY",	 "4TFL14",		 "4TFL44"},
	    /*250*/										{ "EUL/USL",	 "4TFL25",		 "4TFL55"}
    };

	/**
	 * ------------------------------------------------------
	 * public/protected static メソッド（utilityメソッド）
	 * ------------------------------------------------------
	 */

    /**
     * CLICK365のメッセージタイプがチャート電文種別であるかどうかを判定。
     * @param messageTypeId メッセージタイプ
     * @return チャート電文種別の場合true
     */
    public static boolean isRealDataNotice(String messageTypeId)
    {
        // The check is a plain string comparison against four type codes; a null messageTypeId
        // matches none of them and yields false.
        if ("211".equals(messageTypeId)
           || "231".equals(messageTypeId)
           || "241".equals(messageTypeId)
           || "251".equals(messageTypeId)  )
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * 現在値ライブ開始要求電文の電文バッファを作成。
     * @param userId ユーザID
     * @param requestCode 処理契約番号
     * @param exchangeCode 取引市場コード
     * @param symbolCode ＨＳＭ銘柄コード
     * @param timeKind 時限種別
     * @return OVAL電文バッファ
     */
    public static ByteBuffer getRealDataRequestWireData(String userId
                                                        ,String requestCode
                                                        ,String exchangeCode
                                                        ,String symbolCode
                                                        ,String timeKind)
    {

        // The size is fixed: the 4-byte length field carries "128", and the field widths plus
        // filler add up to 127 so the newline lands on the final index.
        int requestLen = 128;
        byte[] b = new byte[requestLen];        // 固定長電文
        int offset = 0;

        // 【電文長】
        String s = String.valueOf(requestLen);
        // Every later field is placed by advancing offset by that field's width, so changing one
        // width shifts all following fields and the filler must shrink or grow to keep the total
        // at 127 bytes.
        StringUtil.leftPadString(b, offset, s, PADCHAR_ZERO, 4); // 4桁 左詰め、ゼロ埋め
        offset += 4;

        // 【メッセージタイプ】
        StringUtil.rightPadString(b, offset, "REQ", PADCHAR_SPACE, 3); // 3桁右詰め、空白詰め
        offset += 3;

        // 【ユーザID】
        StringUtil.rightPadString(b, offset, userId, PADCHAR_SPACE, 16);
        offset += 16;


        // 【処理契約番号】
        StringUtil.rightPadString(b, offset, requestCode, PADCHAR_SPACE, 6); // 6桁右詰め、空白詰め
        offset += 6;

        // 【限月】
        StringUtil.rightPadString(b, offset, "", (byte) 'N', 6); // 6桁 'N'埋め
        // No contract month parameter exists; an empty string is passed so the six bytes are
        // filled only with the pad character.
        offset += 6;

        // 【取引市場コード】
        StringUtil.rightPadString(b, offset, exchangeCode, PADCHAR_SPACE, 2); // 2桁
        offset += 2;

        // 【ＨＳＭ銘柄コード】
        StringUtil.rightPadString(b, offset, symbolCode, PADCHAR_SPACE, 8); // 8桁
        offset += 8;

        // 【時限種別】
        StringUtil.rightPadString(b, offset, timeKind, PADCHAR_SPACE, 6); // 6桁
        offset += 6;

        // 【フィラー】
        StringUtil.rightPadString(b, offset, "", PADCHAR_SPACE, 76); // 76桁
        // Trace: 4+3+16+6+6+2+8+6 = 51 bytes of fields, plus 76 of filler, brings offset to 127,
        // the last index of the 128-byte array.
        offset += 76;

        // 【改行】
        b[offset] = LINE_FEED;

        // ByteBuffer.wrap shares the array rather than copying it, giving a buffer with position 0
        // and limit 128 ready to be written out.
        return ByteBuffer.wrap(b);
    }

    /**
     * 現在値ライブ停止要求電文の電文バッファを作成。
     * @param userId ユーザID
     * @param requestCode 処理契約番号
     * @return OVAL電文バッファ
     */
    public static ByteBuffer getRealDataStopWireData(String userId
                                                        ,String requestCode)
    {

        // Same 128-byte frame as the start request, but carrying the "DEL" type and only the user
        // ID, request code and contract month fields before the filler.
        int requestLen = 128;
        byte[] b = new byte[requestLen];        // 固定長電文
        int offset = 0;

        // 【電文長】
        String s = String.valueOf(requestLen);
        StringUtil.leftPadString(b, offset, s, PADCHAR_ZERO, 4); // 4桁 左詰め、ゼロ埋め
        offset += 4;

        // 【メッセージタイプ】
        StringUtil.rightPadString(b, offset, "DEL", PADCHAR_SPACE, 3); // 3桁右詰め、空白詰め
        offset += 3;

        // 【ユーザID】
        StringUtil.rightPadString(b, offset, userId, PADCHAR_SPACE, 16);
        offset += 16;


        // 【処理契約番号】
        StringUtil.rightPadString(b, offset, requestCode, PADCHAR_SPACE, 6); // 6桁右詰め、空白詰め
        offset += 6;

        // 【限月】
        StringUtil.rightPadString(b, offset, "", (byte) 'N', 6); // 6桁 'N'埋め
        offset += 6;

        // 【フィラー】
        StringUtil.rightPadString(b, offset, "", PADCHAR_SPACE, 92); // 92桁
        // Trace: 4+3+16+6+6 = 35 bytes of fields, plus 92 of filler, brings offset to 127, so the
        // newline again fills the final byte.
        offset += 92;

        // 【改行】
        b[offset] = LINE_FEED;

        return ByteBuffer.wrap(b);
    }

	/**
	 * Serializes a ClientAgentMessage into the same 128-byte frame, taking the type from the
	 * message header and the user ID, optional info number and filler from named fields, which
	 * must hold Strings or the casts below throw ClassCastException.
	 */
	public static ByteBuffer getGenericMessageWireData(ClientAgentMessage message)
	{
		int messageLen = 128;
		int offset = 0;
		byte[] b = new byte[messageLen];
		
		String s = String.valueOf(messageLen);
		StringUtil.leftPadString(b, offset, s, PADCHAR_ZERO, 4);
		offset += 4;
		
		// The header type both fills the 3-byte type field and decides below whether the 8-byte
		// info number field is present.
		String messageTypeId = message.getHeader().getMessageTypeId();
		
		StringUtil.rightPadString(b, offset, messageTypeId, PADCHAR_SPACE, 3);
		offset += 3;
		
		String userId = (String)message.getFieldValue("userId");
		StringUtil.rightPadString(b, offset, userId, PADCHAR_SPACE, 16);
		offset += 16;
		
		// Only "ERR" messages carry the info number, so the layout after the user ID differs by
		// type: the filler starts at offset 31 for ERR and at 23 otherwise.
		if ("ERR".equals(messageTypeId))
		{
			String infoNo = (String)message.getFieldValue("infoNum");
			StringUtil.rightPadString(b, offset, infoNo, PADCHAR_SPACE, 8);
			offset += 8;
		}
		
		String filler = (String)message.getFieldValue("filler");
		// The filler width is whatever remains before the final byte: 128-23-1 = 104 bytes
		// normally, or 128-31-1 = 96 for ERR, so offset always ends at 127.
		StringUtil.rightPadString(b, offset, filler, PADCHAR_SPACE, messageLen - offset - 1);
		offset += messageLen - offset - 1;
		
		b[offset] = LINE_FEED;

        return ByteBuffer.wrap(b);
	}

	/**
	 * Parses one real-data notice starting at offset in wireData; msgLength is the caller's count
	 * of available bytes, checked against the fixed 152-byte layout before any slice is read.
	 */
	public static RealDataRec wireDataToRealDataNotice(byte[] wireData, int offset, int msgLength) throws SystemException
    {
        int messageLen = 152;          // リアルデータ通知のデータ長

        // Shorter input is rejected with a SystemException naming the received length; longer
        // input is accepted, and only the first 151 bytes from offset are read.
        if(msgLength < messageLen){
            throw new SystemException(6,
                    "jp.co.sinfo.ClientAgent.ErrorDomain",
                    2,
                    "message size in real data notice is invalid: " + String.valueOf(msgLength),
                    null);
        }

        ChartRealDataRecImpl result = new ChartRealDataRecImpl();

        int currentOffset = offset;

        String s;

        // 【電文長】
        s = new String(wireData, currentOffset, 4);
        result.setField("msgLength", s);
        currentOffset += s.length();

        // 【メッセージタイプ】
        s = new String(wireData, currentOffset, 3);
        result.setMessageType(s);
        currentOffset += s.length();

        // One-element holder that parseRequestCode fills with the price kind, since the method
        // returns the symbol name and can hand back only one value directly.
        PriceKindEnum[] wkArray = new PriceKindEnum[1];

        // 【処理契約番号】
        s = new String(wireData, currentOffset, 6);
        // When the six-character code is absent from currencyPairList, parseRequestCode returns
        // null and leaves wkArray[0] null, so the record gets a null symbol code and price kind
        // while the raw code is still kept under "requestCode".
        String symbolCode = parseRequestCode(s, wkArray);
        result.setSymbolCode(symbolCode);
        // The exchange code is set to the same constant for every notice; nothing in the message
        // selects it.
        result.setExchangeCode(ExchangeCodeEnum.CLICK365);
        result.setPriceKind(wkArray[0]);
        result.setField("requestCode", s);
        currentOffset += s.length();

        // 【限月】
        s = new String(wireData, currentOffset, 6);
        result.setField("contractMonth", s);
        currentOffset += s.length();

        // 【周期種別】
        s = new String(wireData, currentOffset, 2);
        result.setPeriodType(s);
        currentOffset += s.length();

        // 【処理契約日】
        s = new String(wireData, currentOffset, 8);
        result.setDataDate(s);
        currentOffset += s.length();

        // 【処理契約時刻】
        s = new String(wireData, currentOffset, 6);
        result.setDataTime(s);
        currentOffset += s.length();

        // 【始値】
        s = new String(wireData, currentOffset, 8);
        result.setOpenPrice(s);
        currentOffset += s.length();

        // 【高値】
        s = new String(wireData, currentOffset, 8);
        result.setHighPrice(s);
        currentOffset += s.length();

        // 【安値】
        s = new String(wireData, currentOffset, 8);
        result.setLowPrice(s);
        currentOffset += s.length();

        // 【終値】
        s = new String(wireData, currentOffset, 8);
        result.setClosePrice(s);
        // The close price is stored both through setClosePrice and under the "lastPrice" field
        // name, so readers of either see the same slice.
        result.setField("lastPrice", s);
        currentOffset += s.length();

        // 【売り気配値】
        s = new String(wireData, currentOffset, 8);
        result.setField("askPrice", s);
        currentOffset += s.length();

        // Eight bytes after the ask price are stepped over without being stored; the bid price
        // starts at relative offset 83.
        currentOffset += 8; // 8桁読み飛ばし

        // 【買い気配値】
        s = new String(wireData, currentOffset, 8);
        result.setField("bidPrice", s);
        currentOffset += s.length();

        // A second unread 8-byte gap follows the bid price, putting the settlement price at
        // relative offset 99.
        currentOffset += 8; // 8桁読み飛ばし

        // 【清算値】
        s = new String(wireData, currentOffset, 8);
        result.setField("settlementPrice", s);
        currentOffset += s.length();

        // 【最終出来高】
        s = new String(wireData, currentOffset, 8);
        // The last-trade volume goes to setCurrVolume, while the cumulative volume read next goes
        // to setVolume.
        result.setCurrVolume(s);
        currentOffset += s.length();

        // 【累計出来高】
        s = new String(wireData, currentOffset, 8);
        result.setVolume(s);
        currentOffset += s.length();

        // 【取引金額】
        s = new String(wireData, currentOffset, 8);
        result.setField("turnOver", s);
        currentOffset += s.length();

        // 【取引日】
        s = new String(wireData, currentOffset, 8);
        result.setTradeDate(s);
        currentOffset += s.length();

        // After the trade date and this third skipped gap, the read position is 147 bytes past
        // offset, so the filler read below spans 152-147-1 = 4 bytes and byte 151 is left unread.
        currentOffset += 8; // 8桁読み飛ばし

        // 【フィラー】
        s = new String(wireData, currentOffset, messageLen -(currentOffset - offset)-1);
        result.setField("filler", s);

        return result;
    }

	/**
	 * Parses a 128-byte generic message from offset into a MappedMessage; the field names it
	 * stores match those getGenericMessageWireData reads, so a parsed message can be serialized
	 * back with the same layout.
	 */
	public static ClientAgentMessage wireDataToGenericMessage(byte[] wireData, int offset, int msgLength) throws SystemException
	{
		int messageLen = 128;
		
		// Input shorter than 128 bytes is rejected before reading; any extra bytes past the frame
		// are ignored.
		if (msgLength < messageLen)
        {
            throw new SystemException(6,
                    "jp.co.sinfo.ClientAgent.ErrorDomain",
                    2,
                    "message size in generic message is invalid: " + String.valueOf(msgLength),
                    null);
        }

        MappedMessage result = new MappedMessage();
        // The message kind is always NOTICE here, whatever type code the bytes carry.
        result.getHeader().setMessageKind(MessageKindEnum.NOTICE);
        
        int currentOffset = offset;

        String s;

        // 【電文長】
        s = new String(wireData, currentOffset, 4);
        result.setFieldValue("msgLength", s);
        currentOffset += s.length();
        
        // 【メッセージタイプ】
        s = new String(wireData, currentOffset, 3);
        // The type must be stored in the header before the ERR test below, because that test reads
        // the type back from the header rather than from s.
        result.getHeader().setMessageTypeId(s);
        currentOffset += s.length();

        // 【ユーザID】
        s = new String(wireData, currentOffset, 16);
        result.setFieldValue("userId", s);
        currentOffset += s.length();
        
        // 【情報番号】
        if ("ERR".equals(result.getHeader().getMessageTypeId()))
        {
	        s = new String(wireData, currentOffset, 8);
	        // Present only for ERR messages, which moves the filler start from 23 to 31 bytes past
	        // offset.
	        result.setFieldValue("infoNum", s);
	        currentOffset += s.length();
        }
        
        // 【フィラー】
        s = new String(wireData, currentOffset, messageLen - (currentOffset - offset) - 1);
        // The filler read just above takes the rest of the frame except its final byte: 104 bytes
        // normally, 96 for ERR.
        result.setFieldValue("filler", s);
        
        return result;
	}

	/**
	 * Parses one historical record; the request code and period type come from fileName, and the
	 * prices and volumes come from wireData starting at offset, where length must be at least 103.
	 */
	public static HistoricalDataRec wireDataToHistoricalDataRec(String fileName, byte[] wireData, int offset, int length) throws SystemException
    {
        int messageLen = 103;          // ヒストリカルデータのデータ長

        // Both this and the file-name check below throw SystemException before any field is set,
        // so no partial record is returned.
        if(length < messageLen){
            throw new SystemException(4,
                    "jp.co.sinfo.ClientAgent.ErrorDomain",
                    2,
                    "message size in historical data record: " + String.valueOf(length),
                    null);
        }

        // Nine characters is the minimum that lets substring(7, 9) below succeed; a shorter name
        // would raise StringIndexOutOfBoundsException.
        if(fileName.length() < 9){
            throw new SystemException(4,
                    "jp.co.sinfo.ClientAgent.ErrorDomain",
                    2,
                    "invalid historical file name " + fileName + "(file name is too short)",
                    null);
        }

        ChartHistoricalDataRecImpl result = new ChartHistoricalDataRecImpl();
        int currentOffset = offset;
        String s;

        PriceKindEnum[] wkArray = new PriceKindEnum[1];

        // 【処理契約番号】
        s = fileName.substring(0, 6);
        // The first six characters of the file name are treated as the request code; as in the
        // real-data parser, an unknown code leaves the symbol code and price kind null.
        String symbolCode = parseRequestCode(s, wkArray);
        result.setSymbolCode(symbolCode);
        result.setExchangeCode(ExchangeCodeEnum.CLICK365);
        result.setPriceKind(wkArray[0]);
        result.setField("requestCode", s);

        //  【周期種別】
        s = fileName.substring(7, 9);
        // Characters 7 and 8 give the period type and character 6 is skipped; this fits names
        // built by getHistoricalFileName from a six-character code, such as "3TFR10_01.dat", where
        // index 6 is the underscore and "01" is the period.
        result.setPeriodType(s);

        //  【処理契約日】
        s = new String(wireData, currentOffset, 8);
        // Record bytes start directly with the date; unlike the real-data notice there is no
        // length, type or code prefix.
        result.setDataDate(s);
        currentOffset += s.length();

        //  【処理契約時刻】
        s = new String(wireData, currentOffset, 6);
        result.setDataTime(s);
        currentOffset += s.length();
 
        //  【始値】
        s = new String(wireData, currentOffset, 8);
        result.setOpenPrice(s);
        currentOffset += s.length();

        //  【高値】
        s = new String(wireData, currentOffset, 8);
        result.setHighPrice(s);
        currentOffset += s.length();

        //  【安値】
        s = new String(wireData, currentOffset, 8);
        result.setLowPrice(s);
        currentOffset += s.length();

        //  【終値】
        s = new String(wireData, currentOffset, 8);
        result.setClosePrice(s);
        currentOffset += s.length();

        //  【売り気配値】
        s = new String(wireData, currentOffset, 8);
        result.setField("askPrice", s);
        currentOffset += s.length();
        // The 8 bytes after the ask price are skipped, so the bid price starts 62 bytes past
        // offset.
        currentOffset += 8;

        //  【買い気配値】
        s = new String(wireData, currentOffset, 8);
        result.setField("bidPrice", s);
        currentOffset += s.length();
        // Another unread 8-byte gap; the volume starts 78 bytes past offset.
        currentOffset += 8;

        //  【出来高】
        s = new String(wireData, currentOffset, 8);
        result.setVolume(s);
        currentOffset += s.length();

        //  【建玉】
        s = new String(wireData, currentOffset, 8);
        // In this record the field stored through setCurrVolume is open interest, whereas the
        // real-data parser stores last-trade volume there.
        result.setCurrVolume(s);
        currentOffset += s.length();

        // Fields end 94 bytes past offset, so 9 of the 103 required bytes are never read.
        return result;
    }

	
	/**
	 * 処理契約番号から通貨種別（symbolName）とpriceKindを求めるparse処理
	 * @param requestCode 処理契約番号
	 * @param priceKind priceKindの格納先（要素数1の配列）
	 * @return 通貨種別（symbolName）。該当がない場合はnull
	 */
	public static String parseRequestCode(String requestCode,PriceKindEnum[] priceKind){
        // Rows are scanned in table order and the first match wins; within a row the trade code is
        // tested before the bid code.
        for(int i=0; i<currencyPairList.length; i++){
        	String[] row= currencyPairList[i];
        	// Example: "3TFS10" misses row 4's trade column, matches its bid column, and returns
        	// "NKY/TETHER" with priceKind[0] set to BID_PRICE.
        	if(row[1].equals(requestCode)){
        		priceKind[0]= PriceKindEnum.TRADE_PRICE;
        		return row[0];
        	}else if(row[2].equals(requestCode)){
        		priceKind[0]= PriceKindEnum.BID_PRICE;
        		return row[0];
        	}
        }
		// No row matched, including when requestCode is null, since String.equals(null) is false;
		// priceKind[0] is left as the caller set it.
		return null;
	}

	/**
	 * 通貨種別（symbolName）とpriceKindから処理契約番号を求める
	 * @param symbolName 通貨種別
     * @param priceKindEnum 価格種別
	 * @return 処理契約番号。該当がない場合はnull
	 */
	public static String getRequestCode(String symbolName, PriceKindEnum priceKindEnum){
        // This is the reverse of parseRequestCode over the same table: a symbol name and price
        // kind select one of the two code columns.
        for(int i=0;i<currencyPairList.length;i++){
        	String[] row= currencyPairList[i];
            // A null symbolName never matches, because row[0] is the receiver of equals, so the
            // loop runs to the end and returns null.
            if(row[0].equals(symbolName)){
            	if (priceKindEnum == PriceKindEnum.TRADE_PRICE) {
            		return row[1];
            	} else if (priceKindEnum == PriceKindEnum.BID_PRICE) {
            		return row[2];
            	} else {
            		// Scanning stops at the first row with this symbol, so a price kind other than
            		// TRADE_PRICE or BID_PRICE yields null without checking later rows.
            		return null;
            	}
            }
        }
		return null;
	}
	
    /**
     * historicalファイル名を取得します。
     * @param symbolCode ファイル名の先頭部分
     * @param arr "_"の後に連結する文字列（先頭2要素まで使用）
     * @return historicalファイル名
     */
    public static String getHistoricalFileName(String symbolCode, String... arr){
        // Builds symbolCode, an underscore, up to two parts from arr, then ".dat"; for example
        // ("3TFR10", "01") gives "3TFR10_01.dat".
        StringBuilder fileNameBuffer = new StringBuilder();
        fileNameBuffer.append(symbolCode);
        fileNameBuffer.append("_");
        // arr must hold at least one element, since index 0 is read unconditionally and an empty
        // array throws ArrayIndexOutOfBoundsException.
        fileNameBuffer.append(arr[0]);
        // A second element is appended directly after the first with no separator; elements past
        // index 1 are ignored.
        if(arr.length> 1){
            fileNameBuffer.append(arr[1]);
        }
        fileNameBuffer.append(".dat");

        return fileNameBuffer.toString();
    }
    
    /**
     * Reset処理が必要な通貨ペアかどうか
     * @param symbolName 通貨ペア
     * @return trueの場合、Reset処理が必要
     */
    public static boolean isResetCurrency(String symbolName){
    	// Values that StringUtil.isEmptyIgnoreNull reports as empty are rejected before the list
    	// lookup; otherwise the name must exactly equal one of the eleven entries in
    	// resetCurrencyArray.
    	return !StringUtil.isEmptyIgnoreNull(symbolName) && Arrays.asList(resetCurrencyArray).contains(symbolName);
    }
    
	/**
	 * 通貨種別（SymbolName）がマッピング情報に存在するかどうかを判定します。
	 * @param symbolName 通貨種別名
	 * @return trueの場合 存在する
	 */
    public static boolean containsCurrency(String symbolName){
    	// Only the symbol column is compared, using StringUtil.equals, and the scan stops at the
    	// first matching row.
    	for(int p = 0 ;p <currencyPairList.length; p++) {
    		if(StringUtil.equals(currencyPairList[p][0], symbolName)) {
    			return true;
    		}
    	}
    	// Reached only when no row's symbol matched, in which case parseRequestCode and
    	// getRequestCode also find nothing for this name.
    	return false;
    }
}
