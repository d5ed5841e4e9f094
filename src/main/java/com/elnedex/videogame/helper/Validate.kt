/*
 * Offers stateless checks on scanned or typed codes and on JSON text, called through the companion
 * object without creating an instance. Barcodes of 8, 12, 13 and 14 digits are checked against
 * their mod-10 check digit, and when plusCode is set a trailing 2- or 5-digit add-on is skipped.
 * ISBN-10 strings and ISBN-13 strings starting with 978 or 979 get their own checks.
 * convertUPCEtoUPCA expands an 8-digit UPC-E code to 12 digits, and getISBNfromEAN rebuilds a
 * 13-digit code with the shared private check-digit helper. Only isValidBarcode writes to standard
 * output.
 */
package com.elnedex.videogame.helper

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Validate {
    companion object {
        /**
         * Accepts text that parses as a JSON object or, failing that, as a JSON array; text both
         * parsers reject gives false.
         */
        fun isValidJson(jsonString: String): Boolean {
            try {
                JSONObject(jsonString)
            } catch (ex: JSONException) {
                try {
                    JSONArray(jsonString)
                } catch (ex1: JSONException) {
                    return false
                }
            }

            return true
        }

        fun isCustomCode(code: String): Boolean {
            // This is a prefix test only: "nocode123" and "comicX" count as custom, but "xnocode"
            // does not.
            return code.startsWith("nocode") || code.startsWith("comic")
        }

        fun isNumeric(toCheck: String): Boolean {
            // Any string Double can parse counts, so "-1.5" and "1e3" pass as well as plain runs
            // of digits.
            return toCheck.toDoubleOrNull() != null
        }

        /**
         * Non-numeric input gives "0", and numeric input of any length other than 8 comes back
         * unchanged.
         */
        fun convertUPCEtoUPCA(barcode:String):String{
            if(isNumeric(barcode)) {
                // Example: "01234505" has seventh character '0', so it becomes "012" + "00000" +
                // "345" + "5" = "012000003455". Every branch yields 12 characters, and a seventh
                // character outside 0–9 falls through to return the input as is.
                if (barcode.length == 8) {
                    // Expand according to the seventh character of the UPC-E code
                    when (barcode[6]) {
                        '0', '1', '2' -> return barcode.substring(
                            0,
                            3
                        ) + "${barcode[6]}0000${barcode.substring(3, 6)}${barcode[7]}"
                        '3' -> return barcode.substring(0, 4) + "00000${
                            barcode.substring(
                                4,
                                6
                            )
                        }${barcode[7]}"
                        '4' -> return barcode.substring(
                            0,
                            5
                        ) + "00000${barcode[5]}${barcode[7]}"
                        '5', '6', '7', '8', '9' -> return barcode.substring(
                            0,
                            6
                        ) + "0000${barcode[6]}${barcode[7]}"
                    }
                }
                return barcode
            }
            return "0"
        }

        /**
         * The check scheme is picked by length: 8, 12, 13, and 14 without plusCode. With plusCode,
         * lengths 14/17 and 15/18 are read as a 12- or 13-digit code followed by an add-on whose
         * digits are not checked.
         */
        fun isValidBarcode(code: String, plusCode: Boolean): Boolean {
            var eanCode: String
            var checkBit = 0
            var modulus: Int
            var checkNumberPositionSumIndex = 0
            try {
                // Rejects anything Long can't parse, including an empty string and codes with
                // letters or spaces.
                code.toLong()
            } catch (e: NumberFormatException) {
                // Handle the case where the string is not a Long
                println("Invalid Code")
                return false
            }
            if (code.length == 8) {
                eanCode = code
                while (checkNumberPositionSumIndex < eanCode.length - 1) {
                    // Weights run 3,1,3,... from the left over the first seven digits. Example
                    // "96385074": 27+6+9+8+15+0+21 = 86, 86 % 10 = 6, and the check 10 - 6 = 4
                    // matches the last digit.
                    modulus = if (checkNumberPositionSumIndex % 2 != 0)
                        1
                    else
                        3
                    checkBit +=
                        eanCode[checkNumberPositionSumIndex].toString().toInt() * modulus
                    checkNumberPositionSumIndex += 1
                }
                modulus = checkBit % 10
                // Math.abs(modulus - 10) equals 10 - modulus here because modulus is 1..9; a sum
                // ending in 0 gives check digit 0.
                checkBit = if (modulus != 0) Math.abs(modulus - 10) else 0
                return if (checkBit == eanCode.last().toString().toInt()) {
                    println("Valid EAN-8")
                    true
                } else {
                    println("Invalid EAN-8")
                    false
                }
            } else if (code.length == 12) {
                eanCode = code
                // Same 3,1 weighting over eleven digits; "036000291452" sums to 58, so its check
                // digit is 2.
                while (checkNumberPositionSumIndex < eanCode.length - 1) {
                    modulus = if (checkNumberPositionSumIndex % 2 != 0)
                        1
                    else
                        3
                    checkBit +=
                        eanCode[checkNumberPositionSumIndex].toString().toInt() * modulus
                    checkNumberPositionSumIndex += 1
                }
                modulus = checkBit % 10
                checkBit = if (modulus != 0) Math.abs(modulus - 10) else 0
                return if (checkBit == eanCode.last().toString().toInt()) {
                    println("Valid UPC-A")
                    true
                } else {
                    println("Invalid UPC-A")
                    false
                }
            } else if (code.length == 13) {
                eanCode = code
                while (checkNumberPositionSumIndex < eanCode.length - 1) {
                    // Weights start at 1 here so that the twelfth digit, next to the check digit,
                    // still gets weight 3, as in the 8-, 12- and 14-digit branches.
                    modulus = if (checkNumberPositionSumIndex % 2 != 0)
                        3
                    else
                        1
                    checkBit +=
                        eanCode[checkNumberPositionSumIndex].toString().toInt() * modulus
                    checkNumberPositionSumIndex += 1
                }
                modulus = checkBit % 10
                checkBit = if (modulus != 0) Math.abs(modulus - 10) else 0
                return if (checkBit == eanCode.last().toString().toInt()) {
                    println("Valid EAN-13")
                    true
                } else {
                    println("Invalid EAN-13")
                    false
                }
            } else if (code.length == 14 && !plusCode) {
                eanCode = code
                while (checkNumberPositionSumIndex < eanCode.length - 1) {
                    modulus = if (checkNumberPositionSumIndex % 2 != 0)
                        1
                    else
                        3
                    checkBit +=
                        eanCode[checkNumberPositionSumIndex].toString().toInt() * modulus
                    checkNumberPositionSumIndex += 1
                }
                modulus = checkBit % 10
                checkBit = if (modulus != 0) Math.abs(modulus - 10) else 0
                return if (checkBit == eanCode.last().toString().toInt()) {
                    println("Valid EAN-14")
                    true
                } else {
                    println("Invalid EAN-14")
                    false
                }
            }

            // Reached only for lengths the branches above did not return on, including 14 when
            // plusCode is true.
            if (plusCode) {
                if (code.length == 14 || code.length == 17) {
                    // Only the leading 12-digit UPC-A part is checked; the 2 or 5 digits after it
                    // are ignored.
                    eanCode = code.substring(0, 12)
                    checkNumberPositionSumIndex = 0
                    checkBit = 0
                    while (checkNumberPositionSumIndex < eanCode.length - 1) {
                        modulus = if (checkNumberPositionSumIndex % 2 != 0)
                            1
                        else
                            3
                        checkBit +=
                            eanCode[checkNumberPositionSumIndex].toString().toInt() * modulus
                        checkNumberPositionSumIndex += 1
                    }
                    modulus = checkBit % 10
                    checkBit = if (modulus != 0) Math.abs(modulus - 10) else 0
                    return if (checkBit == eanCode.last().toString().toInt()) {
                        println("Valid EAN-14")
                        true
                    } else {
                        println("Invalid EAN-14")
                        false
                    }
                } else if (code.length == 15 || code.length == 18) {
                    // The leading 13 digits are checked with EAN-13 weights 1,3; the add-on after
                    // them is ignored.
                    eanCode = code.substring(0, 13)
                    checkNumberPositionSumIndex = 0
                    checkBit = 0
                    while (checkNumberPositionSumIndex < eanCode.length - 1) {
                        modulus = if (checkNumberPositionSumIndex % 2 != 0)
                            3
                        else
                            1
                        checkBit +=
                            eanCode[checkNumberPositionSumIndex].toString().toInt() * modulus
                        checkNumberPositionSumIndex += 1
                    }
                    modulus = checkBit % 10
                    checkBit = if (modulus != 0) Math.abs(modulus - 10) else 0
                    return if (checkBit == eanCode.last().toString().toInt()) {
                        println("Valid EAN-14")
                        true
                    } else {
                        println("Invalid EAN-14")
                        false
                    }
                } else {
                    println("Invalid Code")
                    return false
                }
            } else {
                println("Invalid Code")
                return false
            }
        }

        /**
         * Strings of length 3 or less, and lengths other than 10 or 13, stay false.
         */
        fun isValidISBN(isbn: String): Boolean {
            var isValid: Boolean = false
            if (isbn.length > 3) {
                if (isbn.length == 13) {
                    var isbnPrefix = isbn.substring(0, 3)
                    // Only the 978 and 979 prefixes can pass; other 13-digit strings stay false.
                    if (isbnPrefix == "978") {
                        isValid = isbn.last().toString().toInt() == getISBN13CheckBit(isbn);
                    } else {
                        isbnPrefix = isbn.substring(0, 3)
                        if (isbnPrefix == "979") {
                            isValid = isbn.last().toString().toInt() == getISBN13CheckBit(isbn);
                        }
                    }
                }
                if (isbn.length == 10) {
                    var sum= 0
                    // Weights run from 10 down to 1; "0306406152" sums to 132, a multiple of 11,
                    // so it is valid. An 'x' or 'X' counts as 10 only in the last position.
                    for (i in 0..9){
                        if (i == 9 && ((isbn.last().toString() == "x") || (isbn.last().toString() == "X"))){
                            sum += 10 * (10-i)
                        }else {
                            sum += isbn[i].toString().toInt() * (10-i)
                        }

                    }
                    isValid = (0 == (sum % 11))
                }
            }
            return isValid
        }

        // The EAN-13 check digit of the first 12 digits (weights 1, 3, 1, 3, ...)
        private fun getISBN13CheckBit(code: String): Int {
            var sum = 0
            // Reads exactly indexes 0 to 11, so the code needs at least twelve digits; any later
            // characters are ignored.
            for (i in 0..11) {
                sum += Integer.parseInt(code.substring(i, i + 1)) * (if (i % 2 == 0) 1 else 3);
            }
            // The outer % 10 turns a remainder of 0 into check digit 0 rather than 10. For
            // example, the first twelve digits of "9780306406157" sum to 93, giving 7.
            return (10 - sum % 10) % 10;
        }

        /**
         * Keeps the first twelve digits and appends a freshly computed check digit, so an EAN with
         * an add-on or a wrong last digit comes back as 13 digits. Inputs of 11 characters or
         * fewer give an empty string, and the 978/979 prefix is not checked here.
         */
        fun getISBNfromEAN(barcode: String):String{
            if(barcode.length > 11) {
                val first12Digits = barcode.substring(0, 12)
                return String.format("%s%s",first12Digits, getISBN13CheckBit(first12Digits))
            }
            return ""
        }
    }
}
