/*
 * Declares no fields or methods, only a Serializable type.
 */
package com.example.qebb.choiceness.bean.detailbeen;

import java.io.Serializable;

public class RelativeUser implements Serializable {
}
