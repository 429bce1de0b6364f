package com.skplanet.tad;

public class AdView {
}
