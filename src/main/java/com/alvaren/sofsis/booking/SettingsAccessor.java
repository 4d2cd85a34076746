/*
 * Exposes fields of AppConstants through static getters, each returning the field whose name
 * matches its own, so getConfigLowerAB2 returns configLowerAB2. Every getter is protected, so
 * callers must sit in this package or in a subclass. None of them checks, converts or caches the
 * value it returns. The class has only static methods and declares no constructor, so Java gives
 * it a public no-argument one.
 */
package com.alvaren.sofsis.booking;

/* Static accessors for the values held in AppConstants. */
public class SettingsAccessor {

	/**
	 * First series: single uppercase suffixes A through Z, each reading the field with the same
	 * suffix.
	 */
	protected static String getConfigA() {
		return AppConstants.configA;
	}
		
		protected static String getConfigB() {
			return AppConstants.configB;
		}

		protected static String getConfigC() {
			return AppConstants.configC;
		}

		protected static String getConfigD() {
			return AppConstants.configD;
		}

		protected static String getConfigE() {
			return AppConstants.configE;
		}

		protected static String getConfigF() {
			return AppConstants.configF;
		}

		protected static String getConfigG() {
			return AppConstants.configG;
		}

		protected static String getConfigH() {
			return AppConstants.configH;
		}

		protected static String getConfigI() {
			return AppConstants.configI;
		}

		protected static String getConfigJ() {
			return AppConstants.configJ;
		}

		protected static String getConfigK() {
			return AppConstants.configK;
		}

        protected static String getConfigL() {
			return AppConstants.configL;
		}

		protected static String getConfigM() {
			return AppConstants.configM;
		}

		protected static String getConfigN() {
			return AppConstants.configN;
		}

		protected static String getConfigO() {
			return AppConstants.configO;
		}

        protected static String getConfigP() {
			return AppConstants.configP;
		}

		protected static String getConfigQ() {
			return AppConstants.configQ;
		}

		protected static String getConfigR() {
			return AppConstants.configR;
		}

		protected static String getConfigS() {
			return AppConstants.configS;
		}

		protected static String getConfigT() {
			return AppConstants.configT;
		}

		protected static String getConfigU() {
			return AppConstants.configU;
		}

		protected static String getConfigV() {
			return AppConstants.configV;
		}

		protected static String getConfigW() {
			return AppConstants.configW;
		}

		protected static String getConfigX() {
			return AppConstants.configX;
		}

        protected static String getConfigY() {
			return AppConstants.configY;
		}

		protected static String getConfigZ() {
			return AppConstants.configZ;
		}

		/**
		 * Second series: getConfigLowerA through getConfigLowerZ, each reading the field with the
		 * same suffix.
		 */
		protected static String getConfigLowerA() {
			return AppConstants.configLowerA;
		}

		protected static String getConfigLowerB() {
			return AppConstants.configLowerB;
		}

		/**
		 * Returns the same field that PendingCancelAdapter reads directly for bookingRef, so both
		 * paths give the same value.
		 */
		protected static String getConfigLowerC() {
			return AppConstants.configLowerC;
		}

		protected static String getConfigLowerD() {
			return AppConstants.configLowerD;
		}

		protected static String getConfigLowerE() {
			return AppConstants.configLowerE;
		}

		protected static String getConfigLowerF() {
			return AppConstants.configLowerF;
		}

		protected static String getConfigLowerG() {
			return AppConstants.configLowerG;
		}

		protected static String getConfigLowerH() {
			return AppConstants.configLowerH;
		}

        protected static String getConfigLowerI() {
			return AppConstants.configLowerI;
		}

        protected static String getConfigLowerJ() {
			return AppConstants.configLowerJ;
		}

		protected static String getConfigLowerK() {
			return AppConstants.configLowerK;
		}

		protected static String getConfigLowerL() {
			return AppConstants.configLowerL;
		}

		protected static String getConfigLowerM() {
			return AppConstants.configLowerM;
		}

		protected static String getConfigLowerN() {
			return AppConstants.configLowerN;
		}

		protected static String getConfigLowerO() {
			return AppConstants.configLowerO;
		}

		protected static String getConfigLowerP() {
			return AppConstants.configLowerP;
		}

		protected static String getConfigLowerQ() {
			return AppConstants.configLowerQ;
		}

		protected static String getConfigLowerR() {
			return AppConstants.configLowerR;
		}

		protected static String getConfigLowerS() {
			return AppConstants.configLowerS;
		}

		protected static String getConfigLowerT() {
			return AppConstants.configLowerT;
		}

		protected static String getConfigLowerU() {
			return AppConstants.configLowerU;
		}

		protected static String getConfigLowerV() {
			return AppConstants.configLowerV;
		}

		protected static String getConfigLowerW() {
			return AppConstants.configLowerW;
		}

		protected static String getConfigLowerX() {
			return AppConstants.configLowerX;
		}

		protected static String getConfigLowerY() {
			return AppConstants.configLowerY;
		}

		protected static String getConfigLowerZ() {
			return AppConstants.configLowerZ;
		}
		/**
		 * Two-letter suffixes start here at AA and run to AR; they resume at AS after the series
		 * with a trailing 2.
		 */
		protected static String getConfigLowerAA() {
			return AppConstants.configLowerAA;
		}

		protected static String getConfigLowerAB() {
			return AppConstants.configLowerAB;
		}
		protected static String getConfigLowerAC() {
			return AppConstants.configLowerAC;
		}protected static String getConfigLowerAD() {
			return AppConstants.configLowerAD;
		}protected static String getConfigLowerAE() {
			return AppConstants.configLowerAE;
		}protected static String getConfigLowerAF() {
			return AppConstants.configLowerAF;
		}
		protected static String getConfigLowerAG() {
			return AppConstants.configLowerAG;
		}
		protected static String getConfigLowerAH() {
			return AppConstants.configLowerAH;
		}protected static String getConfigLowerAI() {
			return AppConstants.configLowerAI;
		}
		protected static String getConfigLowerAJ() {
			return AppConstants.configLowerAJ;
		}
		protected static String getConfigLowerAK() {
			return AppConstants.configLowerAK;
		}protected static String getConfigLowerAL() {
			return AppConstants.configLowerAL;
		}
		protected static String getConfigLowerAM() {
			return AppConstants.configLowerAM;
		}
		protected static String getConfigLowerAN() {
			return AppConstants.configLowerAN;
		}protected static String getConfigLowerAO() {
			return AppConstants.configLowerAO;
		}
		protected static String getConfigLowerAP() {
			return AppConstants.configLowerAP;
		}
		protected static String getConfigLowerAQ() {
			return AppConstants.configLowerAQ;
		}

		protected static String getConfigLowerAR() {
			return AppConstants.configLowerAR;
		}
		/**
		 * A parallel series with a trailing 2, AA2 through AR2, reads fields separate from the AA
		 * to AR getters above, so getConfigLowerAA and getConfigLowerAA2 return different fields.
		 */
		protected static String getConfigLowerAA2() {
			return AppConstants.configLowerAA2;
		}protected static String getConfigLowerAB2() {
			return AppConstants.configLowerAB2;
		}
		protected static String getConfigLowerAC2() {
			return AppConstants.configLowerAC2;
		}protected static String getConfigLowerAD2() {
			return AppConstants.configLowerAD2;
		}
		protected static String getConfigLowerAE2() {
			return AppConstants.configLowerAE2;
		}protected static String getConfigLowerAF2() {
			return AppConstants.configLowerAF2;
		}
		protected static String getConfigLowerAG2() {
			return AppConstants.configLowerAG2;
		}
		protected static String getConfigLowerAH2() {
			return AppConstants.configLowerAH2;
		}protected static String getConfigLowerAI2() {
			return AppConstants.configLowerAI2;
		}
		protected static String getConfigLowerAJ2() {
			return AppConstants.configLowerAJ2;
		}protected static String getConfigLowerAK2() {
			return AppConstants.configLowerAK2;
		}
		protected static String getConfigLowerAL2() {
			return AppConstants.configLowerAL2;
		}protected static String getConfigLowerAM2() {
			return AppConstants.configLowerAM2;
		}
		protected static String getConfigLowerAN2() {
			return AppConstants.configLowerAN2;
		}
		protected static String getConfigLowerAO2() {
			return AppConstants.configLowerAO2;
		}protected static String getConfigLowerAP2() {
			return AppConstants.configLowerAP2;
		}
		protected static String getConfigLowerAQ2() {
			return AppConstants.configLowerAQ2;
		}protected static String getConfigLowerAR2() {
			return AppConstants.configLowerAR2;
		}
		/**
		 * Two-letter suffixes resume at AS and run through AZ, the last getter in the class.
		 */
		protected static String getConfigLowerAS() {
			return AppConstants.configLowerAS;
		}protected static String getConfigLowerAT() {
			return AppConstants.configLowerAT;
		}
		protected static String getConfigLowerAU() {
			return AppConstants.configLowerAU;
		}protected static String getConfigLowerAV() {
			return AppConstants.configLowerAV;
		}
		protected static String getConfigLowerAW() {
			return AppConstants.configLowerAW;
		}

		protected static String getConfigLowerAX() {
			return AppConstants.configLowerAX;
		}
		protected static String getConfigLowerAY() {
			return AppConstants.configLowerAY;
		}protected static String getConfigLowerAZ() {
			return AppConstants.configLowerAZ;
		}
}
