package com.quadefen.configcenter.actionListener;

public class ExitAction extends AbstractActionListener {
}
