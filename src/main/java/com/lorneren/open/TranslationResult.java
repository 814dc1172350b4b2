package com.lorneren.open;

/**
 * 翻译结果。Only named as the result type of IChannel.translate; this build offers no translation.
 */
public class TranslationResult {
}
