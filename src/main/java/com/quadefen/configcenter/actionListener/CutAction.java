package com.quadefen.configcenter.actionListener;

public class CutAction extends AbstractActionListener {
}
