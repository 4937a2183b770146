package com.quadefen.configcenter.actionListener;

public class DebugAction extends AbstractActionListener {
}
