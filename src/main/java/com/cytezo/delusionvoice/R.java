package com.cytezo.delusionvoice;

public final class R {
}
