// Stand-in for the Bluefin SDK's Tender: the base type of what a swipe gives.
package com.bluefin.models;

public abstract class Tender {
}
