package com.quadefen.configcenter.actionListener;

public class PrintAction extends AbstractActionListener {
}
