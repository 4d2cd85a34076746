/*
 * Turns stored encrypted strings into plain text when asked. When the class initialises, each
 * config field is filled once from the matching SettingsAccessor getter. Every getter passes one
 * field to the shared AesDecryptor and decodes the returned bytes with new String(byte[]), which
 * uses the platform default charset. The getConfig… getters return that text untouched, while the
 * 32 named getters such as balanceUrl trim it; 24 of those read a field that a getConfig… getter
 * also reads. Nothing is cached or caught: each call decrypts again, and any failure reaches the
 * caller through throws Exception.
 */
package com.alvaren.sofsis.booking;

public class StringKeys {
    /**
     * Static initialisers run once, in declaration order, when the class is first used. Each field
     * keeps whatever SettingsAccessor returned at that moment, because no getter here reads
     * SettingsAccessor again. An unchecked exception from any of these calls fails class
     * initialisation with ExceptionInInitializerError, and later uses of the class then fail with
     * NoClassDefFoundError.
     */
    private static String configLowerD = SettingsAccessor.getConfigLowerD();
    private static String configLowerE = SettingsAccessor.getConfigLowerE();
    private static String configLowerF = SettingsAccessor.getConfigLowerF();
    private static String configLowerG = SettingsAccessor.getConfigLowerG();
    private static String configLowerH = SettingsAccessor.getConfigLowerH();
    private static String configLowerI = SettingsAccessor.getConfigLowerI();
    private static String configLowerJ = SettingsAccessor.getConfigLowerJ();
    private static String configLowerK = SettingsAccessor.getConfigLowerK();
    private static String configLowerL = SettingsAccessor.getConfigLowerL();
    private static String configLowerM = SettingsAccessor.getConfigLowerM();
    private static String configLowerN = SettingsAccessor.getConfigLowerN();
    private static String configLowerO = SettingsAccessor.getConfigLowerO();
    private static String configLowerP = SettingsAccessor.getConfigLowerP();
    private static String configLowerQ = SettingsAccessor.getConfigLowerQ();
    /**
     * configLowerR has no getConfigLowerR getter and is read only by addBankDetailsUrl.
     */
    private static String configLowerR = SettingsAccessor.getConfigLowerR();
    private static String configLowerS = SettingsAccessor.getConfigLowerS();
    private static String configLowerT = SettingsAccessor.getConfigLowerT();
    private static String configLowerU = SettingsAccessor.getConfigLowerU();
    private static String configLowerV = SettingsAccessor.getConfigLowerV();
    private static String configLowerW = SettingsAccessor.getConfigLowerW();
    private static String configLowerX = SettingsAccessor.getConfigLowerX();
    private static String configLowerY = SettingsAccessor.getConfigLowerY();
    private static String configLowerZ = SettingsAccessor.getConfigLowerZ();
    /**
     * The upper-case series starts here. configL, configN, configO, configP and configX have no
     * getConfig… getter and are read only by balanceUrl, bankDetailsUrl, bankRecordCheckUrl,
     * bankTransfersUrl and customerTermsUrl respectively.
     */
    private static String configA = SettingsAccessor.getConfigA();
    private static String configB = SettingsAccessor.getConfigB();
    private static String configC = SettingsAccessor.getConfigC();
    private static String configD = SettingsAccessor.getConfigD();
    private static String configE = SettingsAccessor.getConfigE();
    private static String configF = SettingsAccessor.getConfigF();
    private static String configG = SettingsAccessor.getConfigG();
    private static String configH = SettingsAccessor.getConfigH();
    private static String configI = SettingsAccessor.getConfigI();
    private static String configJ = SettingsAccessor.getConfigJ();
    private static String configK = SettingsAccessor.getConfigK();
    private static String configL = SettingsAccessor.getConfigL();
    private static String configM = SettingsAccessor.getConfigM();
    private static String configN = SettingsAccessor.getConfigN();
    private static String configO = SettingsAccessor.getConfigO();
    private static String configP = SettingsAccessor.getConfigP();
    private static String configQ = SettingsAccessor.getConfigQ();
    private static String configR = SettingsAccessor.getConfigR();
    private static String configS = SettingsAccessor.getConfigS();
    private static String configT = SettingsAccessor.getConfigT();
    private static String configU = SettingsAccessor.getConfigU();
    private static String configV = SettingsAccessor.getConfigV();
    private static String configW = SettingsAccessor.getConfigW();
    private static String configX = SettingsAccessor.getConfigX();
    private static String configY = SettingsAccessor.getConfigY();
    private static String configZ = SettingsAccessor.getConfigZ();
    /**
     * The …2 series sits beside a same-lettered series below (configLowerAA2 and configLowerAA,
     * for example). These are distinct fields, and a getter whose name ends in 2 reads the field
     * ending in 2.
     */
    private static String configLowerAA2 = SettingsAccessor.getConfigLowerAA2();
    private static String configLowerAB2 = SettingsAccessor.getConfigLowerAB2();
    private static String configLowerAC2 = SettingsAccessor.getConfigLowerAC2();
    private static String configLowerAD2 = SettingsAccessor.getConfigLowerAD2();
    private static String configLowerAE2 = SettingsAccessor.getConfigLowerAE2();
    private static String configLowerAF2 = SettingsAccessor.getConfigLowerAF2();
    private static String configLowerAG2 = SettingsAccessor.getConfigLowerAG2();
    private static String configLowerAH2 = SettingsAccessor.getConfigLowerAH2();
    private static String configLowerAI2 = SettingsAccessor.getConfigLowerAI2();
    private static String configLowerAJ2 = SettingsAccessor.getConfigLowerAJ2();
    private static String configLowerAK2 = SettingsAccessor.getConfigLowerAK2();
    private static String configLowerAL2 = SettingsAccessor.getConfigLowerAL2();
    private static String configLowerAM2 = SettingsAccessor.getConfigLowerAM2();
    private static String configLowerAN2 = SettingsAccessor.getConfigLowerAN2();
    private static String configLowerAO2 = SettingsAccessor.getConfigLowerAO2();
    private static String configLowerAP2 = SettingsAccessor.getConfigLowerAP2();
    private static String configLowerAQ2 = SettingsAccessor.getConfigLowerAQ2();
    private static String configLowerAR2 = SettingsAccessor.getConfigLowerAR2();
    private static String configLowerAS = SettingsAccessor.getConfigLowerAS();
    private static String configLowerAT = SettingsAccessor.getConfigLowerAT();
    private static String configLowerAU = SettingsAccessor.getConfigLowerAU();
    private static String configLowerAV = SettingsAccessor.getConfigLowerAV();
    private static String configLowerAW = SettingsAccessor.getConfigLowerAW();
    private static String configLowerAX = SettingsAccessor.getConfigLowerAX();
    private static String configLowerAY = SettingsAccessor.getConfigLowerAY();
    private static String configLowerAZ = SettingsAccessor.getConfigLowerAZ();
    private static String configLowerAA = SettingsAccessor.getConfigLowerAA();
    private static String configLowerAB = SettingsAccessor.getConfigLowerAB();
    /**
     * configLowerAC is read only by datedRechargeListUrl; there is no getConfigLowerAC.
     */
    private static String configLowerAC = SettingsAccessor.getConfigLowerAC();
    private static String configLowerAD = SettingsAccessor.getConfigLowerAD();
    private static String configLowerAE = SettingsAccessor.getConfigLowerAE();
    private static String configLowerAF = SettingsAccessor.getConfigLowerAF();
    private static String configLowerAG = SettingsAccessor.getConfigLowerAG();
    private static String configLowerAH = SettingsAccessor.getConfigLowerAH();
    private static String configLowerAI = SettingsAccessor.getConfigLowerAI();
    private static String configLowerAJ = SettingsAccessor.getConfigLowerAJ();
    private static String configLowerAK = SettingsAccessor.getConfigLowerAK();
    private static String configLowerAL = SettingsAccessor.getConfigLowerAL();
    private static String configLowerAM = SettingsAccessor.getConfigLowerAM();
    private static String configLowerAN = SettingsAccessor.getConfigLowerAN();
    private static String configLowerAO = SettingsAccessor.getConfigLowerAO();
    private static String configLowerAP = SettingsAccessor.getConfigLowerAP();
    /**
     * configLowerC is declared among the AQ and AR fields rather than with the other single
     * letters, and it is read only by datedTotalUrl.
     */
    private static String configLowerC = SettingsAccessor.getConfigLowerC();
    private static String configLowerAQ = SettingsAccessor.getConfigLowerAQ();
    private static String configLowerAR = SettingsAccessor.getConfigLowerAR();


    // Each getter decrypts one of the stored values above.
    static AesDecryptor decryptor = new AesDecryptor();

    /**
     * Untrimmed twin of getChangePasswordUrl: both decrypt configE, so any padding that method
     * strips is still present here.
     */
    public static String getConfigE() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configE);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configF, the same field getFavouriteShopUrl trims, so changing that setting changes
     * both results.
     */
    public static String getConfigF() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configF);
        return new String(decrypted_bytes);
    }

    /**
     * configG also backs getForgetPasswordUrl; this version keeps the text exactly as decrypted.
     */
    public static String getConfigG() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configG);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configH with no trim; getHelpUrl gives the trimmed form of the same value.
     */
    public static String getConfigH() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configH);
        return new String(decrypted_bytes);
    }

    /**
     * Same source as getRechargeListUrl (configI), but the result may still carry trailing
     * padding.
     */
    public static String getConfigI() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configI);
        return new String(decrypted_bytes);
    }

    /**
     * Decrypts configJ without trimming; getReduceUrl is the trimmed reader of this field.
     */
    public static String getConfigJ() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configJ);
        return new String(decrypted_bytes);
    }

    /**
     * Shares configK with getShopBookingsByDateUrl; the two results match only after this one is
     * trimmed.
     */
    public static String getConfigK() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configK);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configM untrimmed; getShopBookingsUrl returns the trimmed text of the same setting.
     */
    public static String getConfigM() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configM);
        return new String(decrypted_bytes);
    }

    /**
     * Untrimmed reader of configQ, which getShopDateTotalUrl also decrypts.
     */
    public static String getConfigQ() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configQ);
        return new String(decrypted_bytes);
    }

    /**
     * Decrypts the upper-case configR used by getShopRegistrationTokenUrl, not configLowerR, which
     * addBankDetailsUrl reads.
     */
    public static String getConfigR() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configR);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configS, also read by getShopRegistrationUrl, with any padding left intact.
     */
    public static String getConfigS() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configS);
        return new String(decrypted_bytes);
    }

    /**
     * Untrimmed text of configT; getShopTotalUrl trims the same decryption.
     */
    public static String getConfigT() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configT);
        return new String(decrypted_bytes);
    }

    /**
     * configU is read both here and by getShopTransactionsUrl, and only the latter strips the
     * surrounding whitespace.
     */
    public static String getConfigU() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configU);
        return new String(decrypted_bytes);
    }

    /**
     * Same field as nearShopsUrl, configV, without the trim.
     */
    public static String getConfigV() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configV);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configW as decrypted; passbookUploadUrl returns it trimmed.
     */
    public static String getConfigW() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configW);
        return new String(decrypted_bytes);
    }

    /**
     * Decrypts configY, the field behind rechargeListUrl, which is distinct from configI read by
     * getRechargeListUrl.
     */
    public static String getConfigY() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configY);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configZ untrimmed; rechargesByDateUrl is its trimmed counterpart.
     */
    public static String getConfigZ() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configZ);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerAA2, the field rechargesUrl trims, not configLowerAA, which
     * getConfigLowerAA reads.
     */
    public static String getConfigLowerAA2() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAA2);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerAB2 as decrypted; searchShopUrl trims the same value.
     */
    public static String getConfigLowerAB2() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAB2);
        return new String(decrypted_bytes);
    }

    /**
     * Untrimmed counterpart of shopInfoUrl; both decrypt configLowerAC2.
     */
    public static String getConfigLowerAC2() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAC2);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerAD2 with any padding left on; shopListUrl removes it.
     */
    public static String getConfigLowerAD2() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAD2);
        return new String(decrypted_bytes);
    }

    /**
     * Same stored value as todaysRechargeTotalUrl, configLowerAE2, returned without trimming.
     */
    public static String getConfigLowerAE2() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAE2);
        return new String(decrypted_bytes);
    }

    /**
     * configLowerAF2 is shared with todaysRechargeUrl, and only that method trims it.
     */
    public static String getConfigLowerAF2() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAF2);
        return new String(decrypted_bytes);
    }

    /**
     * Decrypts configLowerAG2, the value totalUrl also reads and trims.
     */
    public static String getConfigLowerAG2() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAG2);
        return new String(decrypted_bytes);
    }

    /**
     * From here to the end of the getConfig… getters, no named getter reads the same field, so
     * each of these untrimmed getters is the only way this class exposes its value; this one reads
     * configLowerAH2.
     */
    public static String getConfigLowerAH2() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAH2);
        return new String(decrypted_bytes);
    }

    /**
     * configLowerAI2 is decrypted afresh on every call; nothing is kept between calls.
     */
    public static String getConfigLowerAI2() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAI2);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerD, the first field declared; a failure inside decrypt propagates unchanged.
     */
    public static String getConfigLowerD() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerD);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerAK from the series without the 2 suffix; configLowerAK2 is read separately
     * by getConfigLowerAK2.
     */
    public static String getConfigLowerAK() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAK);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerAL, with the decrypted bytes turned into text using the default charset.
     */
    public static String getConfigLowerAL() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAL);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerAM; any padding in the stored text remains on the result.
     */
    public static String getConfigLowerAM() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAM);
        return new String(decrypted_bytes);
    }

    /**
     * Decrypts configLowerAN; like every getter here, it declares throws Exception and leaves
     * handling to the caller.
     */
    public static String getConfigLowerAN() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAN);
        return new String(decrypted_bytes);
    }

    /**
     * configLowerAO is read by no other method in this class.
     */
    public static String getConfigLowerAO() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAO);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerAP, which differs from configLowerAP2, read by getConfigLowerAP2.
     */
    public static String getConfigLowerAP() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAP);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerAQ, declared just after configLowerC in the field list.
     */
    public static String getConfigLowerAQ() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAQ);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerAR as decrypted; no other method reads this field.
     */
    public static String getConfigLowerAR() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAR);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerAJ2, not configLowerAJ; the two series are separate fields.
     */
    public static String getConfigLowerAJ2() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAJ2);
        return new String(decrypted_bytes);
    }

    /**
     * configLowerAK2 is decrypted anew on each call, with no trim.
     */
    public static String getConfigLowerAK2() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAK2);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerAL2; a decryption failure is not caught here.
     */
    public static String getConfigLowerAL2() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAL2);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerAM2 through the same shared decryptor as every other getter.
     */
    public static String getConfigLowerAM2() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAM2);
        return new String(decrypted_bytes);
    }

    /**
     * Returns the text of configLowerAN2 exactly as decrypted.
     */
    public static String getConfigLowerAN2() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAN2);
        return new String(decrypted_bytes);
    }

    /**
     * Untrimmed text of configLowerAO2.
     */
    public static String getConfigLowerAO2() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAO2);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerAP2; compare getConfigLowerAP, which reads the field without the suffix.
     */
    public static String getConfigLowerAP2() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAP2);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerAQ2 with any padding still attached.
     */
    public static String getConfigLowerAQ2() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAQ2);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerAR2, the last field of the suffixed series.
     */
    public static String getConfigLowerAR2() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAR2);
        return new String(decrypted_bytes);
    }

    /**
     * configLowerAS begins the run from AS to AZ, declared without the 2 suffix.
     */
    public static String getConfigLowerAS() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAS);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerAT as decrypted.
     */
    public static String getConfigLowerAT() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAT);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerAU, untrimmed.
     */
    public static String getConfigLowerAU() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAU);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerAV; no other method reads it.
     */
    public static String getConfigLowerAV() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAV);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerAW, decrypted on each call.
     */
    public static String getConfigLowerAW() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAW);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerAX without trimming.
     */
    public static String getConfigLowerAX() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAX);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerAY as decrypted.
     */
    public static String getConfigLowerAY() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAY);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerAZ, the end of the AS-to-AZ run.
     */
    public static String getConfigLowerAZ() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAZ);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerAA, distinct from configLowerAA2, which rechargesUrl and getConfigLowerAA2
     * read.
     */
    public static String getConfigLowerAA() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAA);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerAB, not the configLowerAB2 behind searchShopUrl.
     */
    public static String getConfigLowerAB() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAB);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerAD; the AC field of this series is read only by datedRechargeListUrl, so
     * there is no getConfigLowerAC.
     */
    public static String getConfigLowerAD() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAD);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerAE untrimmed.
     */
    public static String getConfigLowerAE() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAE);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerAF as decrypted.
     */
    public static String getConfigLowerAF() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAF);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerAG, separate from configLowerAG2, which totalUrl uses.
     */
    public static String getConfigLowerAG() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAG);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerAH, untrimmed.
     */
    public static String getConfigLowerAH() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAH);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerAI as decrypted.
     */
    public static String getConfigLowerAI() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAI);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerAJ, the counterpart without the suffix of the field getConfigLowerAJ2
     * reads.
     */
    public static String getConfigLowerAJ() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAJ);
        return new String(decrypted_bytes);
    }

    /**
     * Reads the lower-case configLowerE, unrelated to configE, which getConfigE and
     * getChangePasswordUrl read.
     */
    public static String getConfigLowerE() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerE);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerF, not the configF behind getFavouriteShopUrl.
     */
    public static String getConfigLowerF() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerF);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerG, separate from configG.
     */
    public static String getConfigLowerG() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerG);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerH, separate from the configH that getHelpUrl reads.
     */
    public static String getConfigLowerH() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerH);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerI untrimmed.
     */
    public static String getConfigLowerI() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerI);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerJ as decrypted.
     */
    public static String getConfigLowerJ() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerJ);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerK, untrimmed.
     */
    public static String getConfigLowerK() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerK);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerL, not configL; the latter is read only by balanceUrl.
     */
    public static String getConfigLowerL() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerL);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerM as decrypted.
     */
    public static String getConfigLowerM() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerM);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerN, separate from the configN behind bankDetailsUrl.
     */
    public static String getConfigLowerN() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerN);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerO, separate from the configO behind bankRecordCheckUrl.
     */
    public static String getConfigLowerO() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerO);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerP; configP is the field bankTransfersUrl reads.
     */
    public static String getConfigLowerP() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerP);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerQ; the lower-case getters then skip R, whose field only addBankDetailsUrl
     * reads.
     */
    public static String getConfigLowerQ() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerQ);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerS untrimmed.
     */
    public static String getConfigLowerS() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerS);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerT as decrypted.
     */
    public static String getConfigLowerT() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerT);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerU, untrimmed.
     */
    public static String getConfigLowerU() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerU);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerV as decrypted.
     */
    public static String getConfigLowerV() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerV);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerW untrimmed.
     */
    public static String getConfigLowerW() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerW);
        return new String(decrypted_bytes);
    }

    /**
     * Reads configLowerX; the upper-case configX is read only by customerTermsUrl.
     */
    public static String getConfigLowerX() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerX);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerY as decrypted.
     */
    public static String getConfigLowerY() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerY);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configLowerZ, untrimmed.
     */
    public static String getConfigLowerZ() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerZ);
        return new String(decrypted_bytes);
    }

    /**
     * configA starts the upper-case getters at the end of the class; none of configA to configD
     * has a named getter.
     */
    public static String getConfigA() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configA);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configB untrimmed.
     */
    public static String getConfigB() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configB);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configC as decrypted.
     */
    public static String getConfigC() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configC);
        return new String(decrypted_bytes);
    }

    /**
     * Returns configD, untrimmed.
     */
    public static String getConfigD() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configD);
        return new String(decrypted_bytes);
    }

    /**
     * The named getters used by the screens. Each stored text is padded with spaces to the
     * cipher block size, so the decrypted text is trimmed.
     */
    public static String addBankDetailsUrl() throws Exception {
        // String.trim drops every leading and trailing character at or below U+0020, not only
        // spaces. This getter reads configLowerR, which has no getConfig… counterpart.
        byte[] decrypted_bytes = decryptor.decrypt(configLowerR);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Decrypts configL, a field no other getter reads.
     */
    public static String balanceUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configL);
        return new String(decrypted_bytes).trim();
    }

    /**
     * configN is read only here.
     */
    public static String bankDetailsUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configN);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Sole reader of configO.
     */
    public static String bankRecordCheckUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configO);
        return new String(decrypted_bytes).trim();
    }

    /**
     * configP is read by no other method.
     */
    public static String bankTransfersUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configP);
        return new String(decrypted_bytes).trim();
    }

    /**
     * configX is reachable only through this method.
     */
    public static String customerTermsUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configX);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Only reader of configLowerAC, which sits in the series without the 2 suffix.
     */
    public static String datedRechargeListUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAC);
        return new String(decrypted_bytes).trim();
    }

    /**
     * configLowerC, declared late in the field list, is read only here.
     */
    public static String datedTotalUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerC);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Trimmed form of getConfigE; both decrypt configE.
     */
    public static String getChangePasswordUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configE);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Same field as getConfigF, trimmed.
     */
    public static String getFavouriteShopUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configF);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Trimmed reader of configG, which getConfigG also decrypts.
     */
    public static String getForgetPasswordUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configG);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Trimmed form of configH, the field getConfigH returns as is.
     */
    public static String getHelpUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configH);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Reads configI, not configY; rechargeListUrl is the getter that reads configY.
     */
    public static String getRechargeListUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configI);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Trimmed counterpart of getConfigJ.
     */
    public static String getReduceUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configJ);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Shares configK with getConfigK and trims it.
     */
    public static String getShopBookingsByDateUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configK);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Trimmed form of configM, the field getConfigM also reads.
     */
    public static String getShopBookingsUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configM);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Trims the decryption of configQ, which getConfigQ returns unchanged.
     */
    public static String getShopDateTotalUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configQ);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Reads the upper-case configR, shared with getConfigR; configLowerR belongs to
     * addBankDetailsUrl.
     */
    public static String getShopRegistrationTokenUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configR);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Trimmed counterpart of getConfigS.
     */
    public static String getShopRegistrationUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configS);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Same configT as getConfigT, with the padding removed.
     */
    public static String getShopTotalUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configT);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Trims configU, which getConfigU also decrypts.
     */
    public static String getShopTransactionsUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configU);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Trimmed form of configV, shared with getConfigV.
     */
    public static String nearShopsUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configV);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Reads configW, as getConfigW does, and trims it.
     */
    public static String passbookUploadUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configW);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Decrypts configY, unlike getRechargeListUrl, which decrypts configI.
     */
    public static String rechargeListUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configY);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Trimmed counterpart of getConfigZ.
     */
    public static String rechargesByDateUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configZ);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Reads configLowerAA2, shared with getConfigLowerAA2, not configLowerAA.
     */
    public static String rechargesUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAA2);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Trimmed form of configLowerAB2.
     */
    public static String searchShopUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAB2);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Same field as getConfigLowerAC2, trimmed.
     */
    public static String shopInfoUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAC2);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Trims configLowerAD2, which getConfigLowerAD2 also reads.
     */
    public static String shopListUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAD2);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Trimmed form of configLowerAE2, shared with getConfigLowerAE2.
     */
    public static String todaysRechargeTotalUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAE2);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Reads configLowerAF2 like getConfigLowerAF2, but strips the padding.
     */
    public static String todaysRechargeUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAF2);
        return new String(decrypted_bytes).trim();
    }

    /**
     * Trimmed counterpart of getConfigLowerAG2, the last named getter.
     */
    public static String totalUrl() throws Exception {
        byte[] decrypted_bytes = decryptor.decrypt(configLowerAG2);
        return new String(decrypted_bytes).trim();
    }
}
